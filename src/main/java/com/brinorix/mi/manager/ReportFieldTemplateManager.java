/*
 * Runs the SQL for field templates against the caller's DBAction, through two private paths.
 * selectTemplates turns TEMPLATE_COLUMNS rows into ReportFieldTemplateBean objects, and
 * selectUsage turns any select into maps under given keys. selectUsage is package-visible, so
 * ReportFieldManager, ReportFieldParameterManager and ReportAssociateManager run their queries
 * through it. Both paths bind Strings with setString and everything else as INTEGER, then execute
 * and read the rows while holding the statement's lock, then close the result set. Only
 * getReportFieldTemplates may open a DBAction of its own, and it disconnects that one itself.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads and updates rows of the ReportFieldTemplate table (the fields a view offers), and finds
 * the templates that show the values of a report reference type. The DBAction comes from the
 * caller, who commits; these methods only close the result sets they open.
 */
public class ReportFieldTemplateManager
{
	static Category logger = Category.getInstance(ReportFieldTemplateManager.class.getName());

	/** The columns every template select reads, in the order readTemplate expects them. */
	private static final String TEMPLATE_COLUMNS =
		"t.FieldTemplateId, t.ViewId, t.ShortDescription, t.GroupCode, t.SortOrder,\n" +
		"   t.ChildFieldTemplateId, t.RefRltshpTypeCode, t.DataTypeCode, t.ConvertedDataType,\n" +
		"   t.CustomDataType, t.DecimalCount, t.ColumnName, t.FieldTypeCode, t.ValidationFunctionName,\n" +
		"   t.AccessFilterCode\n";

	/**
	 * The templates of the organisation's views that have the REFTYPECODE parameter with the
	 * reference type's code: parameter 1 is the organisation, 2 the type.
	 */
	private static final String REF_CODE_USAGE_WHERE =
		"FROM ReportFieldTemplate t, ReportView v\n" +
		"WHERE v.ViewId = t.ViewId\n" +
		"AND v.IpOrg = ?\n" +
		"AND EXISTS (SELECT 1 FROM ReportFieldParameter p\n" +
		"   WHERE p.EntityTypeCode = 'REPORTFIELDTEMPLATE'\n" +
		"   AND p.EntityId = t.FieldTemplateId\n" +
		"   AND p.ParameterKey = '" + ReportFieldParameterManager.REF_TYPE_PARAMETER + "'\n" +
		"   AND p.ParameterValue = ?)\n";

	/**
	 * Selects one field template.
	 *
	 * @param action - DBAction object
	 * @param fieldTemplateId - the template's FieldTemplateId
	 * @return the template, null if there is none with this id
	 * @throws Exception
	 */
	public ReportFieldTemplateBean selectReportFieldTemplate(DBAction action, Integer fieldTemplateId) throws Exception
	{
		// TEMPLATE_COLUMNS ends in a newline, so FROM can follow it directly. The FieldTemplateId
		// filter gives at most one row when ids are unique, and only the first row is used.
		String sql = "SELECT " + TEMPLATE_COLUMNS + "FROM ReportFieldTemplate t\nWHERE t.FieldTemplateId = ?\n";

		logger.debug("Entering method selectReportFieldTemplate()");
		List<ReportFieldTemplateBean> templates = selectTemplates(action, sql, fieldTemplateId);
		logger.debug("Method selectReportFieldTemplate() completed successfully");

		// An empty result gives null rather than an exception.
		return templates.isEmpty() ? null : templates.get(0);
	}

	/**
	 * Selects the field templates of a view.
	 *
	 * @param action - DBAction object
	 * @param viewId - the view's ViewId
	 * @return the templates by sort order and description, empty if the view has none
	 * @throws Exception
	 */
	public List<ReportFieldTemplateBean> selectReportFieldTemplates(DBAction action, Integer viewId) throws Exception
	{
		// FieldTemplateId comes last in the ordering so that templates with the same sort order
		// and description still come back in a fixed order.
		String sql = "SELECT " + TEMPLATE_COLUMNS + "FROM ReportFieldTemplate t\nWHERE t.ViewId = ?\n" +
			"ORDER BY t.SortOrder, t.ShortDescription, t.FieldTemplateId\n";

		logger.debug("Entering method selectReportFieldTemplates()");
		List<ReportFieldTemplateBean> templates = selectTemplates(action, sql, viewId);
		logger.debug("Method selectReportFieldTemplates() completed successfully");

		return templates;
	}

	/**
	 * Selects the field templates of a view in one field category, to tell whether the category
	 * is in use. With a null action a connection of its own is used.
	 *
	 * @param action - DBAction object, or null
	 * @param groupCode - the FIELDCATEGORY code
	 * @param viewId - the view's ViewId
	 * @return the templates by sort order and description, empty if there are none
	 * @throws Exception
	 */
	public ArrayList<ReportFieldTemplateBean> getReportFieldTemplates(DBAction action, String groupCode, Integer viewId) throws Exception
	{
		String sql = "SELECT " + TEMPLATE_COLUMNS + "FROM ReportFieldTemplate t\nWHERE t.GroupCode = ?\nAND t.ViewId = ?\n" +
			"ORDER BY t.SortOrder, t.ShortDescription, t.FieldTemplateId\n";
		// This is worked out before action is replaced, so the finally block disconnects only a
		// DBAction created here and leaves a caller's action open.
		boolean ownAction = (action == null);

		logger.debug("Entering method getReportFieldTemplates()");
		try
		{
			if (ownAction)
			{
				// If this constructor throws, action is still null and the finally block has
				// nothing to disconnect.
				action = new DBAction("ReportFieldTemplateManager reading the templates of category " + groupCode);
			}
			// groupCode and viewId fill the placeholders in that order, bound by selectTemplates
			// as a String and as INTEGER. The result is copied into an ArrayList to match the
			// declared return type.
			return new ArrayList<ReportFieldTemplateBean>(selectTemplates(action, sql, groupCode, viewId));
		}
		finally
		{
			if (ownAction && action != null)
			{
				// This runs even when the select throws, so the created connection is not left
				// open.
				action.disconnect();
			}
		}
	}

	/**
	 * Updates every column of a field template but its FieldTemplateId.
	 *
	 * @param action - DBAction object
	 * @param template - the template
	 * @return the number of rows updated, 0 when there is no template with its id
	 * @throws Exception
	 */
	public int updateReportFieldTemplate(DBAction action, ReportFieldTemplateBean template) throws Exception
	{
		// The fourteen SET placeholders follow the TEMPLATE_COLUMNS order after FieldTemplateId,
		// and the fifteenth is the id in the WHERE clause.
		String sql =
			"UPDATE ReportFieldTemplate SET ViewId = ?, ShortDescription = ?, GroupCode = ?,\n" +
			"   SortOrder = ?, ChildFieldTemplateId = ?, RefRltshpTypeCode = ?, DataTypeCode = ?,\n" +
			"   ConvertedDataType = ?, CustomDataType = ?, DecimalCount = ?, ColumnName = ?,\n" +
			"   FieldTypeCode = ?, ValidationFunctionName = ?, AccessFilterCode = ?\n" +
			"WHERE FieldTemplateId = ?\n";
		int rows;

		logger.debug("Entering method updateReportFieldTemplate()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setObject(1, template.getViewId(), Types.INTEGER);
				prestmt.setString(2, template.getShortDescription());
				prestmt.setString(3, template.getGroupCode());
				prestmt.setObject(4, template.getSortOrder(), Types.INTEGER);
				prestmt.setObject(5, template.getChildFieldTemplateId(), Types.INTEGER);
				prestmt.setString(6, template.getRefRltshpTypeCode());
				prestmt.setString(7, template.getDataTypeCode());
				prestmt.setString(8, template.getConvertedDataType());
				prestmt.setString(9, template.getCustomDataType());
				prestmt.setObject(10, template.getDecimalCount(), Types.INTEGER);
				prestmt.setString(11, template.getColumnName());
				prestmt.setString(12, template.getFieldTypeCode());
				prestmt.setString(13, template.getValidationFunctionName());
				prestmt.setString(14, template.getAccessFilterCode());
				prestmt.setObject(15, template.getFieldTemplateId(), Types.INTEGER);
				// This gives 0 when no template has the id; the bean is still reset below, since
				// only an exception skips that.
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured updating ReportFieldTemplateBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		template.resetEBChangeStat();
		logger.debug("Method updateReportFieldTemplate() completed successfully");
		return rows;
	}

	/**
	 * Selects the field templates of the organisation's views that show the values of a report
	 * reference type, for display.
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the reference type
	 * @return one map per template with the keys FieldTemplateId, ViewId, ViewDescription,
	 *         ShortDescription and GroupCode; empty if no template uses the type
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectFieldTemplateRefCodeUsage(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		// REF_CODE_USAGE_WHERE supplies the FROM and WHERE clauses with two placeholders, so ipOrg
		// and refTypeCode are passed in that order.
		String sql = "SELECT t.FieldTemplateId, t.ViewId, v.ViewDescription, t.ShortDescription, t.GroupCode\n" +
			REF_CODE_USAGE_WHERE + "ORDER BY t.FieldTemplateId\n";

		logger.debug("Entering method selectFieldTemplateRefCodeUsage()");
		// The rows come back as selectUsage builds them: ids as Integer, and ViewDescription,
		// ShortDescription and GroupCode as the driver returns them.
		List<Map<String, Object>> rows = selectUsage(action, sql, new Object[] { ipOrg, refTypeCode },
				new String[] { "FieldTemplateId", "ViewId", "ViewDescription", "ShortDescription", "GroupCode" });
		logger.debug("Method selectFieldTemplateRefCodeUsage() completed successfully");

		return rows;
	}

	/**
	 * Selects the ids of the field templates of the organisation's views that show the values of
	 * a report reference type.
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the reference type
	 * @return one map per template with the keys FieldTemplateId and ViewId; empty if no template
	 *         uses the type
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectRefCodeUsage(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		// This is the same query as selectFieldTemplateRefCodeUsage, with only the two id columns
		// selected.
		String sql = "SELECT t.FieldTemplateId, t.ViewId\n" + REF_CODE_USAGE_WHERE + "ORDER BY t.FieldTemplateId\n";

		logger.debug("Entering method selectRefCodeUsage()");
		List<Map<String, Object>> rows = selectUsage(action, sql, new Object[] { ipOrg, refTypeCode },
				new String[] { "FieldTemplateId", "ViewId" });
		logger.debug("Method selectRefCodeUsage() completed successfully");

		return rows;
	}

	/**
	 * Runs a template select with its parameters: ids (Integer) and codes (String).
	 */
	private List<ReportFieldTemplateBean> selectTemplates(DBAction action, String sql, Object... values) throws Exception
	{
		ResultSet rs = null;
		List<ReportFieldTemplateBean> templates = new ArrayList<ReportFieldTemplateBean>();

		if (logger.isDebugEnabled())
		{
			// Guarded so the SQL and values are only concatenated when debug logging is on.
			logger.debug("ReportFieldTemplate SELECT SQL: \n" + sql + "Values: " + Arrays.asList(values));
		}

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				for (int i = 0; i < values.length; i++)
				{
					// A String value is bound with setString, and any other value, null included,
					// with setObject as INTEGER. So codes must be passed as String and ids as
					// Integer.
					if (values[i] instanceof String)
						prestmt.setString(i + 1, (String) values[i]);
					else
						prestmt.setObject(i + 1, values[i], Types.INTEGER);
				}
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					// Columns 1 to 11 go to the constructor and 12 to 15 to setters, following
					// their positions in TEMPLATE_COLUMNS. A column added there must be read here
					// at its new position.
					ReportFieldTemplateBean template = new ReportFieldTemplateBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							rs.getString(3),
							rs.getString(4),
							ResultSetUtil.getInteger(rs.getObject(5)),
							ResultSetUtil.getInteger(rs.getObject(6)),
							rs.getString(7),
							rs.getString(8),
							rs.getString(9),
							rs.getString(10),
							ResultSetUtil.getInteger(rs.getObject(11)));
					template.setColumnName(rs.getString(12));
					template.setFieldTypeCode(rs.getString(13));
					template.setValidationFunctionName(rs.getString(14));
					template.setAccessFilterCode(rs.getString(15));
					template.resetEBChangeStat();
					templates.add(template);
				}
				action.closeResultSet(rs);
				// rs is cleared after closing so the finally block only closes a result set that
				// an exception left open.
				rs = null;
			}

			// The return is inside the try, so the finally block still runs, with rs already null.
			return templates;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportFieldTemplateBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			// The SQL is logged and the exception is rethrown unchanged.
			throw e;
		}
		finally
		{
			// This runs on success and on failure; on success rs is already null.
			action.closeResultSet(rs);
		}
	}

	/**
	 * Runs a usage select whose parameters are Integer or String values and puts each row in a
	 * map under the given keys, so the keys do not depend on how the database reports column
	 * names. Numeric columns (all ids) come back as Integer.
	 */
	static List<Map<String, Object>> selectUsage(DBAction action, String sql, Object[] params, String[] keys)
			throws Exception
	{
		ResultSet rs = null;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		if (logger.isDebugEnabled())
		{
			logger.debug("Usage SELECT SQL: \n" + sql + "Parameters: " + Arrays.asList(params));
		}

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// params bind to placeholders 1 to n in array order, by the same String-or-INTEGER
				// rule as selectTemplates.
				for (int i = 0; i < params.length; i++)
				{
					if (params[i] instanceof String)
					{
						prestmt.setString(i + 1, (String) params[i]);
					}
					else
					{
						prestmt.setObject(i + 1, params[i], Types.INTEGER);
					}
				}
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					// A LinkedHashMap keeps the keys in the order given.
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					// Key i names column i+1, so only keys.length columns are read and any further
					// select columns are ignored. With keys {FieldTemplateId, ViewId}, a row
					// becomes {FieldTemplateId=column 1, ViewId=column 2}.
					for (int i = 0; i < keys.length; i++)
					{
						Object value = rs.getObject(i + 1);
						// Every Number goes through ResultSetUtil.getInteger, whatever numeric
						// type the driver returns, so callers can cast ids to Integer. Strings and
						// other types are kept as returned.
						if (value instanceof Number)
						{
							value = ResultSetUtil.getInteger(value);
						}
						row.put(keys[i], value);
					}
					rows.add(row);
				}
				action.closeResultSet(rs);
				rs = null;
			}

			return rows;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining reference type usage: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
