/*
 * Reads, inserts and deletes ReportViewSourceParameter rows, the keyed and indexed values attached
 * to a data source. The select maps each row to a ReportViewSourceParameterBean with its change
 * state cleared, ordered so values of one key come together by index. ReportViewSourceManager uses
 * it to fill a source's parameter list. Insert and delete both store and match a null
 * ParameterIndex as 0, so a bean inserted without an index can later be deleted with the same
 * bean.
 */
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
			// Sorting by key, then index, groups repeated keys: key A with indexes 2 and 1 comes
			// back as A/1, A/2, before key B.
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
					// The delete below matches on the same four columns as select positions 1 to
					// 4.
					parameter = new ReportViewSourceParameterBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							rs.getString(3),
							ResultSetUtil.getInteger(rs.getObject(4)),
							rs.getString(5));
					parameter.resetEBChangeStat();
					results.add(parameter);
				}
				// Closed inside the lock and rs cleared, so the close in finally only acts when
				// the query or mapping threw.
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

	/**
	 * Inserts a parameter. A null ParameterIndex is written as 0.
	 *
	 * @param action - DBAction object
	 * @param parameter - the parameter, with its SourceId
	 * @throws Exception
	 */
	public void insertReportViewSourceParameter(DBAction action, ReportViewSourceParameterBean parameter) throws Exception
	{
		String sql =
			"INSERT INTO ReportViewSourceParameter (SourceId, ParameterTypeCode, ParameterKey, ParameterIndex,\n" +
			"   ParameterValue, DocumentId, UserVisible)\n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?)\n";

		logger.debug("Entering method insertReportViewSourceParameter()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setObject(1, parameter.getSourceId(), Types.INTEGER);
				prestmt.setString(2, parameter.getParameterTypeCode());
				prestmt.setString(3, parameter.getParameterKey());
				// A null index becomes 0 rather than SQL NULL. The delete converts the same way,
				// so both address the same row.
				prestmt.setInt(4, parameter.getParameterIndex() == null ? 0 : parameter.getParameterIndex().intValue());
				prestmt.setString(5, parameter.getParameterValue());
				// DocumentId and UserVisible are written, but they are not among the columns the
				// select reads back.
				prestmt.setObject(6, parameter.getDocumentId(), Types.INTEGER);
				// UserVisible goes through setObject with a BOOLEAN type, so a null is written as
				// SQL NULL.
				prestmt.setObject(7, parameter.getUserVisible(), Types.BOOLEAN);
				prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting ReportViewSourceParameterBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		// Runs only after a successful insert; on failure the exception is rethrown above and the
		// bean keeps its change state.
		parameter.resetEBChangeStat();
		logger.debug("Method insertReportViewSourceParameter() completed successfully");
	}

	/**
	 * Deletes a parameter: the row with its SourceId, ParameterTypeCode, ParameterKey and
	 * ParameterIndex (null as 0).
	 *
	 * @param action - DBAction object
	 * @param parameter - the parameter
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteReportViewSourceParameter(DBAction action, ReportViewSourceParameterBean parameter) throws Exception
	{
		// All four columns must be equal. A null ParameterTypeCode or ParameterKey bound here
		// never equals anything under SQL comparison, so such a bean deletes 0 rows.
		String sql =
			"DELETE FROM ReportViewSourceParameter\n" +
			"WHERE SourceId = ? AND ParameterTypeCode = ? AND ParameterKey = ? AND ParameterIndex = ?\n";
		int rows;

		logger.debug("Entering method deleteReportViewSourceParameter()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setObject(1, parameter.getSourceId(), Types.INTEGER);
				prestmt.setString(2, parameter.getParameterTypeCode());
				prestmt.setString(3, parameter.getParameterKey());
				prestmt.setInt(4, parameter.getParameterIndex() == null ? 0 : parameter.getParameterIndex().intValue());
				// The count of matching rows; 0 when nothing matched, which is not treated as an
				// error.
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting ReportViewSourceParameterBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		logger.debug("Method deleteReportViewSourceParameter() completed successfully");
		return rows;
	}
}
