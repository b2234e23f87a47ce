package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportView table (the views reports are built on). The DBAction comes from the caller; these methods only close the result sets they open.
 */
public class ReportViewManager
{
	static Category logger = Category.getInstance(ReportViewManager.class.getName());

	/**
	 * Selects one view.
	 *
	 * @param action - DBAction object
	 * @param viewId - the view's ViewId
	 * @return the view, null if there is none with this id
	 * @throws Exception
	 */
	public ReportViewBean selectReportView(DBAction action, Integer viewId) throws Exception
	{
		String sql = "SELECT ViewId, IpOrg, SourceId, ViewDescription, CategoryCode, ViewName, ViewTypeCode, PublishUUID,\n   CacheStatusCode\nFROM ReportView\nWHERE ViewId = ?\n";
		ResultSet rs = null;
		ReportViewBean result = null;

		logger.debug("Entering method selectReportView()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, viewId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					result = new ReportViewBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							ResultSetUtil.getInteger(rs.getObject(3)),
							rs.getString(4),
							rs.getString(5));
					result.setViewName(rs.getString(6));
					result.setViewTypeCode(rs.getString(7));
					result.setPublishUUID(rs.getString(8));
					result.setCacheStatusCode(rs.getString(9));
					result.resetEBChangeStat();
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportView() completed successfully");
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportViewBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
