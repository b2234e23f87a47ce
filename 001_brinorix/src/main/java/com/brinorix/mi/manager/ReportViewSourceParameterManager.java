package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportViewSourceParameter table (the connection parameters of the data
 * sources). The DBAction comes from the caller; these methods only close the result sets they
 * open.
 */
public class ReportViewSourceParameterManager
{
	static Category logger = Category.getInstance(ReportViewSourceParameterManager.class.getName());

	/**
	 * Selects the parameters of one data source.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the parameters in key and index order; empty if the source has none
	 * @throws Exception
	 */
	public ArrayList<ReportViewSourceParameterBean> selectReportViewSourceParameters(DBAction action,
			Integer sourceId) throws Exception
	{
		StringBuffer sqlStmt = new StringBuffer(1024);
		ResultSet rs = null;
		ArrayList<ReportViewSourceParameterBean> results = new ArrayList<ReportViewSourceParameterBean>();

		logger.debug("Entering method selectReportViewSourceParameters()");

		try
		{
			sqlStmt.append("SELECT SourceId, ParameterTypeCode, ParameterKey, ParameterIndex, ParameterValue\n");
			sqlStmt.append("FROM ReportViewSourceParameter\n");
			sqlStmt.append("WHERE SourceId = ?\n");
			sqlStmt.append("ORDER BY ParameterKey, ParameterIndex\n");

			if (logger.isDebugEnabled())
			{
				logger.debug("ReportViewSourceParameter SELECT SQL: \n" + sqlStmt.toString() + "\n"
						+ "SourceId: " + sourceId);
			}

			PreparedStatement prestmt = action.prepareStatement(sqlStmt.toString());

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, sourceId, Types.INTEGER);
				rs = prestmt.executeQuery();

				ReportViewSourceParameterBean parameter = null;
				while (rs.next())
				{
					parameter = new ReportViewSourceParameterBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							rs.getString(3),
							ResultSetUtil.getInteger(rs.getObject(4)),
							rs.getString(5));
					parameter.resetEBChangeStat();
					results.add(parameter);
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportViewSourceParameters() completed successfully");
			logger.debug(results.size() + " rows returned");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportViewSourceParameterBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
