/*
 * Inserts, deletes and reads format settings; each setting is keyed by report, entity code, entity
 * id and format type and carries a format code as its value. The insert and delete bind their
 * columns on a statement from the caller's DBAction and run it under that statement's lock, while
 * the read goes through ReportFieldTemplateManager.selectUsage. Beans are marked unchanged after a
 * successful insert and after being read.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Writes rows of the ReportFormat table (the format settings of reports and of their parts). The
 * DBAction comes from the caller, who commits.
 */
public class ReportFormatManager
{
	static Category logger = Category.getInstance(ReportFormatManager.class.getName());

	/**
	 * Inserts a format setting.
	 *
	 * @param action - DBAction object
	 * @param format - the setting
	 * @throws Exception
	 */
	public void insertReportFormat(DBAction action, ReportFormatBean format) throws Exception
	{
		String sql =
			"INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode)\n" +
			"VALUES (?, ?, ?, ?, ?)\n";

		logger.debug("Entering method insertReportFormat()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// setObject with Types.INTEGER stores a null ReportId or EntityId as SQL NULL; a
				// null EntityId is how a setting of the whole report is kept.
				prestmt.setObject(1, format.getReportId(), Types.INTEGER);
				prestmt.setString(2, format.getEntityCode());
				prestmt.setObject(3, format.getEntityId(), Types.INTEGER);
				prestmt.setString(4, format.getFormatTypeCode());
				prestmt.setString(5, format.getFormatCode());
				prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting ReportFormatBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		// This line runs only if executeUpdate did not throw, so a failed insert leaves the bean's
		// change state as it was.
		format.resetEBChangeStat();
		logger.debug("Method insertReportFormat() completed successfully");
	}

	/**
	 * Deletes the format settings with the key of the bean: report, entity code, entity id (null
	 * matches settings of the whole report) and format type. The format code is not matched.
	 *
	 * @param action - DBAction object
	 * @param format - the key of the settings
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteReportFormat(DBAction action, ReportFormatBean format) throws Exception
	{
		// The SQL text depends on the entity id because "= ?" never matches NULL. A null id
		// therefore needs IS NULL and one placeholder fewer: three placeholders instead of four.
		String sql =
			"DELETE FROM ReportFormat\n" +
			"WHERE ReportId = ?\n" +
			"AND EntityCode = ?\n" +
			(format.getEntityId() == null ? "AND EntityId IS NULL\n" : "AND EntityId = ?\n") +
			"AND FormatTypeCode = ?\n";
		int rows;

		logger.debug("Entering method deleteReportFormat()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// The running index places FormatTypeCode on placeholder 3 when the entity id is
				// null and on placeholder 4 otherwise.
				int index = 1;
				prestmt.setObject(index++, format.getReportId(), Types.INTEGER);
				prestmt.setString(index++, format.getEntityCode());
				if (format.getEntityId() != null)
				{
					prestmt.setObject(index++, format.getEntityId(), Types.INTEGER);
				}
				prestmt.setString(index++, format.getFormatTypeCode());
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting ReportFormatBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		logger.debug("Method deleteReportFormat() completed successfully");
		return rows;
	}

	/**
	 * Selects the format settings of a report and of its parts.
	 *
	 * @param action - DBAction object
	 * @param reportId - the report's ReportId
	 * @return the settings, empty if the report has none
	 * @throws Exception
	 */
	public List<ReportFormatBean> selectReportFormats(DBAction action, Integer reportId) throws Exception
	{
		// There is no ORDER BY, so the settings come back in whatever order the database returns
		// them.
		String sql = "SELECT ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode\nFROM ReportFormat\nWHERE ReportId = ?\n";
		List<ReportFormatBean> formats = new ArrayList<ReportFormatBean>();

		logger.debug("Entering method selectReportFormats()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { reportId },
				new String[] { "ReportId", "EntityCode", "EntityId", "FormatTypeCode", "FormatCode" }))
		{
			// The casts require the row map to hold Integer for ReportId and EntityId and String
			// for the code columns.
			ReportFormatBean format = new ReportFormatBean((Integer) row.get("ReportId"), (String) row.get("EntityCode"),
					(Integer) row.get("EntityId"), (String) row.get("FormatTypeCode"), (String) row.get("FormatCode"));
			format.resetEBChangeStat();
			formats.add(format);
		}
		logger.debug("Method selectReportFormats() completed successfully");
		return formats;
	}
}
