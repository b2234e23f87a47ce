package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportHeader table (the reports of the organisations). The DBAction comes from the caller; these methods only close the result sets they open.
 */
public class ReportHeaderManager
{
	static Category logger = Category.getInstance(ReportHeaderManager.class.getName());

	/**
	 * Selects one report.
	 *
	 * @param action - DBAction object
	 * @param reportId - the report's ReportId
	 * @return the report, null if there is none with this id
	 * @throws Exception
	 */
	public ReportHeaderBean selectReportHeader(DBAction action, Integer reportId) throws Exception
	{
		String sql = "SELECT ReportId, IpOrg, ViewId, SourceId, ReportName, PublishUUID, SQLText\nFROM ReportHeader\nWHERE ReportId = ?\n";
		ResultSet rs = null;
		ReportHeaderBean result = null;

		logger.debug("Entering method selectReportHeader()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, reportId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					result = new ReportHeaderBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							ResultSetUtil.getInteger(rs.getObject(3)));
					result.setSourceId(ResultSetUtil.getInteger(rs.getObject(4)));
					result.setReportName(rs.getString(5));
					result.setPublishUUID(rs.getString(6));
					result.setSQLText(rs.getString(7));
					result.resetEBChangeStat();
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportHeader() completed successfully");
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportHeaderBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
