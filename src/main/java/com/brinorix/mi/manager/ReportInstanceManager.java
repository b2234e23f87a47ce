/*
 * Lists stored report runs whose documents are older than their report's newest document, together
 * with each run's retention settings, and can then delete a run or change or clear its document.
 * The query returns plain maps keyed by upper-case column names instead of beans, so callers must
 * read values by those exact keys. The update and delete run on the caller's DBAction under the
 * statement's lock and do not commit.
 */
package com.brinorix.mi.manager;

import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads and writes rows of the ReportInstance table: the stored runs of a report, each with the
 * document that holds its output. The DBAction comes from the caller, who commits.
 */
public class ReportInstanceManager
{
	static Category logger = Category.getInstance(ReportInstanceManager.class.getName());

	/**
	 * Selects the instances whose documents are history: every instance that has a document,
	 * except the latest one of its report (the current document, which is always kept). Only
	 * reports whose content (ContentManagement, ContentEntityCode REPORT) is set up are read, so
	 * the retention rules come with each row.
	 *
	 * @param action - DBAction object
	 * @return one map per instance, with the keys VERSIONHISTORYREQUIREDFLAG (Boolean),
	 *         REPORTGMTDATETIME (BigDecimal yyyyMMddHHmmss), DELETEPERIODUNIT (Integer),
	 *         DELETEPERIODUNITCODE, REPORTSTATUSCODE, REPORTINSTANCEID and DOCUMENTID (Integer)
	 * @throws Exception
	 */
	public ArrayList<Map<String, Object>> selectDocInstances(DBAction action) throws Exception
	{
		// DocumentId <> 0 treats 0 as "no document", and a NULL DocumentId also fails the test
		// because a comparison with NULL is not true. The subquery finds each report's latest time
		// among runs that have a document, and the strict less-than leaves that run out. For
		// example, documents at times 100 and 200 yield only the run at 100, and runs tied at the
		// latest time are all left out.
		String sql = "SELECT m.VersionHistoryRequiredFlag, i.ReportGMTDateTime, m.DeletePeriodUnit,\n"
				+ "   m.DeletePeriodUnitCode, i.ReportStatusCode, i.ReportInstanceId, i.DocumentId\n"
				+ "FROM ReportInstance i, ReportHeader h, ContentManagement m\n"
				+ "WHERE h.ReportId = i.ReportId\n"
				+ "AND m.ContentManagementId = h.ContentManagementId\n"
				+ "AND m.ContentEntityCode = ?\n"
				+ "AND i.DocumentId <> 0\n"
				+ "AND i.ReportGMTDateTime < (SELECT MAX(c.ReportGMTDateTime) FROM ReportInstance c\n"
				+ "   WHERE c.ReportId = i.ReportId AND c.DocumentId <> 0)\n"
				+ "ORDER BY i.ReportInstanceId\n";
		ResultSet rs = null;

		logger.debug("Entering method selectDocInstances()");

		try
		{
			ArrayList<Map<String, Object>> instances = new ArrayList<Map<String, Object>>();
			PreparedStatement ps = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (ps)
			{
				// ContentEntityCode is bound to REPORT, so only report content rows are joined.
				ps.setString(1, "REPORT");
				rs = ps.executeQuery();
				while (rs.next())
				{
					Map<String, Object> instance = new HashMap<String, Object>();
					// Each value is stored under the upper-case name of its column.
					instance.put("VERSIONHISTORYREQUIREDFLAG", ResultSetUtil.getBoolean(rs.getObject(1)));
					instance.put("REPORTGMTDATETIME", ResultSetUtil.getBigDecimal(rs.getObject(2)));
					instance.put("DELETEPERIODUNIT", ResultSetUtil.getInteger(rs.getObject(3)));
					instance.put("DELETEPERIODUNITCODE", rs.getString(4));
					instance.put("REPORTSTATUSCODE", rs.getString(5));
					instance.put("REPORTINSTANCEID", ResultSetUtil.getInteger(rs.getObject(6)));
					instance.put("DOCUMENTID", ResultSetUtil.getInteger(rs.getObject(7)));
					instances.add(instance);
				}
			}

			logger.debug("Method selectDocInstances() completed successfully");
			return instances;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining report instances: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			// Unlike the other selects, the result set is never closed inside the lock; it is
			// closed only here.
			action.closeResultSet(rs);
		}
	}

	/**
	 * Deletes one instance.
	 *
	 * @param action - DBAction object
	 * @param reportInstanceId - the instance
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteReportInstance(DBAction action, Integer reportInstanceId) throws Exception
	{
		String sql = "DELETE FROM ReportInstance\nWHERE ReportInstanceId = ?\n";

		logger.debug("Entering method deleteReportInstance()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			synchronized (ps)
			{
				ps.setObject(1, reportInstanceId, Types.INTEGER);
				// The count is returned from inside the lock; 0 means no run had that id.
				int count = ps.executeUpdate();
				logger.debug("Method deleteReportInstance() completed successfully");
				return count;
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting ReportInstance: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}

	/**
	 * Sets the document of one instance; null leaves the instance without a document.
	 *
	 * @param action - DBAction object
	 * @param reportInstanceId - the instance
	 * @param documentId - the document, or null
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateDocumentId(DBAction action, Integer reportInstanceId, Integer documentId) throws Exception
	{
		String sql = "UPDATE ReportInstance\nSET DocumentId = ?\nWHERE ReportInstanceId = ?\n";

		logger.debug("Entering method updateDocumentId()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			synchronized (ps)
			{
				// A null documentId binds as SQL NULL, and selectDocInstances then never lists
				// that run again, because NULL <> 0 is not true.
				ps.setObject(1, documentId, Types.INTEGER);
				ps.setObject(2, reportInstanceId, Types.INTEGER);
				int count = ps.executeUpdate();
				logger.debug("Method updateDocumentId() completed successfully");
				return count;
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured updating ReportInstance: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
