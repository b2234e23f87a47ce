/*
 * Maintains the formatter parameters stored in ReportFieldParameter. One table holds the
 * parameters of both field templates (EntityTypeCode REPORTFIELDTEMPLATE, keyed by view) and
 * report fields (REPORTFIELD, keyed by report). Deletion removes all of an entity's parameters and
 * is built to match null view or report ids. Insertion writes one bean. The select loads a view's
 * template parameters and a report's field parameters together through
 * ReportFieldTemplateManager.selectUsage.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportFieldParameterBean;
import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Writes rows of the ReportFieldParameter table: the parameters of the formatter of a field
 * template or of a report field. The DBAction comes from the caller, who commits.
 */
public class ReportFieldParameterManager
{
	static Category logger = Category.getInstance(ReportFieldParameterManager.class.getName());

	/**
	 * Key of the parameter that names the report reference type whose descriptions a template or
	 * field shows for its values.
	 */
	public static final String REF_TYPE_PARAMETER = "REFTYPECODE";

	/**
	 * Deletes the formatter parameters of a field template or report field. An entity keeps the
	 * parameters of its one formatter only, so all of its parameters go; the caller does this
	 * before it gives the entity another formatter. A null view or report id matches rows
	 * without one (template parameters have no report).
	 *
	 * @param action - DBAction object
	 * @param viewId - the view of the template, or of the field's report
	 * @param reportId - the field's report, null for a template
	 * @param entityTypeCode - REPORTFIELDTEMPLATE or REPORTFIELD
	 * @param entityId - the FieldTemplateId or FieldId
	 * @param formatterName - class name of the entity's formatter, whose parameters these are
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteReportFieldParameters(DBAction action, Integer viewId, Integer reportId,
			String entityTypeCode, Integer entityId, String formatterName) throws Exception
	{
		// A null id is matched with IS NULL, so the statement has one of four shapes.
		String sql =
			"DELETE FROM ReportFieldParameter\n" +
			"WHERE EntityTypeCode = ?\n" +
			"AND EntityId = ?\n" +
			(viewId == null ? "AND ViewId IS NULL\n" : "AND ViewId = ?\n") +
			(reportId == null ? "AND ReportId IS NULL\n" : "AND ReportId = ?\n");
		int rows;

		logger.debug("Entering method deleteReportFieldParameters()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Placeholders are numbered in the order they appear in the SQL, so index must
				// advance in that same order. With viewId 5 and reportId null, the SQL has three
				// placeholders bound to entityTypeCode, entityId and 5, and ReportId is tested
				// with IS NULL.
				int index = 1;
				prestmt.setString(index++, entityTypeCode);
				prestmt.setObject(index++, entityId, Types.INTEGER);
				if (viewId != null)
				{
					prestmt.setObject(index++, viewId, Types.INTEGER);
				}
				if (reportId != null)
				{
					prestmt.setObject(index++, reportId, Types.INTEGER);
				}
				// This gives 0 when no row matches. formatterName never enters the SQL; it is only
				// used in the debug message below.
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting ReportFieldParameterBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		// The guard avoids building the message when debug logging is off.
		if (logger.isDebugEnabled())
		{
			logger.debug(rows + " parameters of formatter " + formatterName + " deleted for " + entityTypeCode + " "
					+ entityId + " (view " + viewId + ", report " + reportId + ")");
		}
		// The count lets the caller see whether the entity had any parameters at all.
		return rows;
	}

	/**
	 * Inserts a parameter.
	 *
	 * @param action - DBAction object
	 * @param parameter - the parameter
	 * @throws Exception
	 */
	public void insertReportFieldParameter(DBAction action, ReportFieldParameterBean parameter) throws Exception
	{
		String sql =
			"INSERT INTO ReportFieldParameter (ViewId, ReportId, EntityTypeCode, EntityId, ParameterKey,\n" +
			"   ParameterValue, UserVisible)\n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?)\n";

		logger.debug("Entering method insertReportFieldParameter()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Values are bound in the order of the column list, with UserVisible as a BOOLEAN.
				prestmt.setObject(1, parameter.getViewId(), Types.INTEGER);
				prestmt.setObject(2, parameter.getReportId(), Types.INTEGER);
				prestmt.setString(3, parameter.getEntityTypeCode());
				prestmt.setObject(4, parameter.getEntityId(), Types.INTEGER);
				prestmt.setString(5, parameter.getParameterKey());
				prestmt.setString(6, parameter.getParameterValue());
				prestmt.setObject(7, parameter.getUserVisible(), Types.BOOLEAN);
				prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting ReportFieldParameterBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		// The bean's change state is reset only after a successful insert; a failure rethrows
		// above and skips this.
		parameter.resetEBChangeStat();
		logger.debug("Method insertReportFieldParameter() completed successfully");
	}

	/**
	 * Selects the formatter parameters of the field templates of a view and of the fields of a
	 * report.
	 *
	 * @param action - DBAction object
	 * @param viewId - the view
	 * @param reportId - the report
	 * @return the parameters, empty if there are none
	 * @throws Exception
	 */
	public List<ReportFieldParameterBean> selectReportFieldParameters(DBAction action, Integer viewId, Integer reportId) throws Exception
	{
		// The two conditions are joined with OR, so one query returns both the view's template
		// parameters and the report's field parameters. There is no ORDER BY, so their order is
		// not fixed.
		String sql =
			"SELECT ViewId, ReportId, EntityTypeCode, EntityId, ParameterKey, ParameterValue, UserVisible\n" +
			"FROM ReportFieldParameter\n" +
			"WHERE (EntityTypeCode = 'REPORTFIELDTEMPLATE' AND ViewId = ?)\n" +
			"OR (EntityTypeCode = 'REPORTFIELD' AND ReportId = ?)\n";
		List<ReportFieldParameterBean> parameters = new ArrayList<ReportFieldParameterBean>();

		logger.debug("Entering method selectReportFieldParameters()");
		// viewId and reportId fill the two placeholders in that order. The keys list the columns
		// in the select's order because selectUsage pairs them by position.
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { viewId, reportId },
				new String[] { "ViewId", "ReportId", "EntityTypeCode", "EntityId", "ParameterKey", "ParameterValue", "UserVisible" }))
		{
			// The Integer casts rely on selectUsage turning numeric columns into Integer.
			ReportFieldParameterBean parameter = new ReportFieldParameterBean((Integer) row.get("ViewId"), (Integer) row.get("ReportId"),
					(String) row.get("EntityTypeCode"), (Integer) row.get("EntityId"), (String) row.get("ParameterKey"),
					(String) row.get("ParameterValue"), (Boolean) row.get("UserVisible"));
			parameter.resetEBChangeStat();
			parameters.add(parameter);
		}
		logger.debug("Method selectReportFieldParameters() completed successfully");
		return parameters;
	}
}
