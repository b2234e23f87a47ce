/*
 * Fetches one report header by its id, and one ContentManagement row by its id, into beans. Both
 * methods follow the same steps under the statement's lock: bind the id, read at most the first
 * row, and close the result set. The finally block closes the result set only if an exception came
 * first. A missing row returns null rather than throwing, and a found bean is reset with
 * resetEBChangeStat so it starts as unchanged.
 */
package com.brinorix.mi.manager;

import com.brinorix.content.data.ContentManagementBean;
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
		// Only the first matching row is read, so ReportId is expected to identify a single
		// report.
		String sql = "SELECT ReportId, IpOrg, ViewId, SourceId, ReportName, PublishUUID, ReportDescription,\n" +
			"   LastModifiedGMTDateTime, ActionFamilyCode, ReportTemplateCode, ContentManagementId, SQLText\n" +
			"FROM ReportHeader\nWHERE ReportId = ?\n";
		ResultSet rs = null;
		ReportHeaderBean result = null;

		logger.debug("Entering method selectReportHeader()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				// A null reportId binds as SQL NULL, matches no row, and the method returns null.
				prestmt.setObject(1, reportId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					// Columns are read by position, so the SELECT list order must match these
					// reads: the first three go to the constructor and the rest to the setters
					// below.
					result = new ReportHeaderBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							ResultSetUtil.getInteger(rs.getObject(3)));
					result.setSourceId(ResultSetUtil.getInteger(rs.getObject(4)));
					result.setReportName(rs.getString(5));
					result.setPublishUUID(rs.getString(6));
					result.setReportDescription(rs.getString(7));
					// This column is read as a BigDecimal, not as a date type, so the number is
					// kept as it is stored.
					result.setLastModifiedGMTDateTime(rs.getBigDecimal(8));
					result.setActionFamilyCode(rs.getString(9));
					result.setReportTemplateCode(rs.getString(10));
					result.setContentManagementId(ResultSetUtil.getInteger(rs.getObject(11)));
					result.setSQLText(rs.getString(12));
					result.resetEBChangeStat();
				}
				// Closing here and clearing rs leaves nothing for the finally block unless a read
				// above threw.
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

	/**
	 * Selects the folder (ContentManagement row) a report is kept in.
	 *
	 * @param action - DBAction object
	 * @param contentManagementId - the report's ContentManagementId
	 * @return the folder, null if there is none with this id
	 * @throws Exception
	 */
	public ContentManagementBean selectContentManagement(DBAction action, Integer contentManagementId) throws Exception
	{
		String sql =
			"SELECT ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg, LoginAccessCode,\n" +
			"   VersionHistoryRequiredFlag, AcknowledgeChangeFlag, ReviewPeriodUnitCode, ReviewPeriodUnit,\n" +
			"   DeletePeriodUnitCode, DeletePeriodUnit, ArchivePeriodUnitCode, ArchivePeriodUnit, ExpertTypeCode,\n" +
			"   ExpertId, ApprovalFlag, SortOrderCode, MaxDisplayCount, StatusCode, MaxSize, ContentUUID\n" +
			"FROM ContentManagement\nWHERE ContentManagementId = ?\n";
		ResultSet rs = null;
		ContentManagementBean result = null;

		logger.debug("Entering method selectContentManagement()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// A null contentManagementId matches no row, so the method returns null.
				prestmt.setObject(1, contentManagementId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					// The 22 columns map by position onto the constructor arguments in SELECT
					// order, so adding or moving a column means changing both. The three flag
					// columns are cast straight to Boolean, which requires the driver to return
					// Boolean or null for them.
					result = new ContentManagementBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
							rs.getString(3), rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)), rs.getString(6),
							(Boolean) rs.getObject(7), (Boolean) rs.getObject(8), rs.getString(9),
							ResultSetUtil.getInteger(rs.getObject(10)), rs.getString(11), ResultSetUtil.getInteger(rs.getObject(12)),
							rs.getString(13), ResultSetUtil.getInteger(rs.getObject(14)), rs.getString(15),
							ResultSetUtil.getInteger(rs.getObject(16)), (Boolean) rs.getObject(17), rs.getString(18),
							ResultSetUtil.getInteger(rs.getObject(19)), rs.getString(20), ResultSetUtil.getInteger(rs.getObject(21)),
							rs.getString(22));
					result.resetEBChangeStat();
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectContentManagement() completed successfully");
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ContentManagementBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
