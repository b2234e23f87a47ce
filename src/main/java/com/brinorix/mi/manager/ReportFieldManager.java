package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads and updates rows of the ReportField table (the fields of reports), and finds the fields
 * that show the values of a report reference type. The DBAction comes from the caller, who
 * commits; these methods only close the result sets they open.
 */
public class ReportFieldManager
{
	static Category logger = Category.getInstance(ReportFieldManager.class.getName());

	/** A parameter row of field f (alias p) naming the reference type given as parameter. */
	private static final String FIELD_PARAMETER =
		"SELECT 1 FROM ReportFieldParameter p\n" +
		"   WHERE p.EntityTypeCode = 'REPORTFIELD'\n" +
		"   AND p.ReportId = f.ReportId\n" +
		"   AND p.EntityId = f.FieldId\n" +
		"   AND p.ParameterKey = '" + ReportFieldParameterManager.REF_TYPE_PARAMETER + "'\n" +
		"   AND p.ParameterValue = ?";

	/** A parameter row of template t (alias q) naming the reference type given as parameter. */
	private static final String TEMPLATE_PARAMETER =
		"SELECT 1 FROM ReportFieldParameter q\n" +
		"   WHERE q.EntityTypeCode = 'REPORTFIELDTEMPLATE'\n" +
		"   AND q.EntityId = t.FieldTemplateId\n" +
		"   AND q.ParameterKey = '" + ReportFieldParameterManager.REF_TYPE_PARAMETER + "'\n" +
		"   AND q.ParameterValue = ?";

	/**
	 * Selects the fields of the organisation's reports that show the values of a report reference
	 * type, through a parameter of their own or of their field template.
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the reference type
	 * @return one map per field with the keys FieldTemplateId, ReportId, ViewId, ShortDescription
	 *         and GroupCode (the last three those of its template); empty if no field uses the type
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectFieldRefCodeUsage(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		String sql =
			"SELECT f.FieldTemplateId, f.ReportId, t.ViewId, t.ShortDescription, t.GroupCode\n" +
			"FROM ReportField f, ReportHeader h, ReportFieldTemplate t\n" +
			"WHERE h.ReportId = f.ReportId\n" +
			"AND h.IpOrg = ?\n" +
			"AND t.FieldTemplateId = f.FieldTemplateId\n" +
			"AND (EXISTS (" + FIELD_PARAMETER + ")\n" +
			"   OR EXISTS (" + TEMPLATE_PARAMETER + "))\n" +
			"ORDER BY f.ReportId, f.FieldId\n";

		logger.debug("Entering method selectFieldRefCodeUsage()");
		List<Map<String, Object>> rows = ReportFieldTemplateManager.selectUsage(action, sql,
				new Object[] { ipOrg, refTypeCode, refTypeCode },
				new String[] { "FieldTemplateId", "ReportId", "ViewId", "ShortDescription", "GroupCode" });
		logger.debug("Method selectFieldRefCodeUsage() completed successfully");

		return rows;
	}

	/**
	 * Selects the fields of the organisation's reports that show the values of a report reference
	 * type through a parameter of their own (fields that take it from their template are not
	 * included).
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the reference type
	 * @return the fields by report and field id, empty if no field uses the type
	 * @throws Exception
	 */
	public List<ReportFieldBean> selectRefCodeUsage(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		String sql =
			"SELECT f.ReportId, f.FieldId, f.FieldTemplateId, f.ConvertedDataType, f.CustomDataType\n" +
			"FROM ReportField f, ReportHeader h\n" +
			"WHERE h.ReportId = f.ReportId\n" +
			"AND h.IpOrg = ?\n" +
			"AND EXISTS (" + FIELD_PARAMETER + ")\n" +
			"ORDER BY f.ReportId, f.FieldId\n";
		ResultSet rs = null;
		List<ReportFieldBean> fields = new ArrayList<ReportFieldBean>();

		logger.debug("Entering method selectRefCodeUsage()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, ipOrg, Types.INTEGER);
				prestmt.setString(2, refTypeCode);
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					ReportFieldBean field = new ReportFieldBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							ResultSetUtil.getInteger(rs.getObject(3)),
							rs.getString(4),
							rs.getString(5));
					field.resetEBChangeStat();
					fields.add(field);
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectRefCodeUsage() completed successfully");
			return fields;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportFieldBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Updates the template, converted data type and custom data type of a report field, the
	 * columns selectRefCodeUsage reads; its other columns are left as they are.
	 *
	 * @param action - DBAction object
	 * @param field - the field
	 * @return the number of rows updated, 0 when there is no such field
	 * @throws Exception
	 */
	public int updateReportField(DBAction action, ReportFieldBean field) throws Exception
	{
		String sql =
			"UPDATE ReportField SET FieldTemplateId = ?, ConvertedDataType = ?, CustomDataType = ?\n" +
			"WHERE ReportId = ? AND FieldId = ?\n";
		int rows;

		logger.debug("Entering method updateReportField()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setObject(1, field.getFieldTemplateId(), Types.INTEGER);
				prestmt.setString(2, field.getConvertedDataType());
				prestmt.setString(3, field.getCustomDataType());
				prestmt.setObject(4, field.getReportId(), Types.INTEGER);
				prestmt.setObject(5, field.getFieldId(), Types.INTEGER);
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured updating ReportFieldBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		field.resetEBChangeStat();
		logger.debug("Method updateReportField() completed successfully");
		return rows;
	}

	/**
	 * Selects the fields of a report, each with its column heading (its template's description).
	 *
	 * @param action - DBAction object
	 * @param reportId - the report's ReportId
	 * @return the fields by FieldId, empty if the report has none
	 * @throws Exception
	 */
	public List<ReportFieldBean> selectReportFields(DBAction action, Integer reportId) throws Exception
	{
		String sql =
			"SELECT f.ReportId, f.FieldId, f.FieldTemplateId, f.ConvertedDataType, f.CustomDataType, f.GroupFunctionCode,\n" +
			"   f.AppendChildReportId, f.AppendChildFieldId, f.GeoPackDemographicUUID, f.GeoPackAliasUUID, f.OutputLocationCode,\n" +
			"   t.ShortDescription AS ColumnHeading\n" +
			"FROM ReportField f LEFT OUTER JOIN ReportFieldTemplate t ON t.FieldTemplateId = f.FieldTemplateId\n" +
			"WHERE f.ReportId = ?\nORDER BY f.FieldId\n";
		List<ReportFieldBean> fields = new ArrayList<ReportFieldBean>();

		logger.debug("Entering method selectReportFields()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { reportId },
				new String[] { "ReportId", "FieldId", "FieldTemplateId", "ConvertedDataType", "CustomDataType", "GroupFunctionCode",
						"AppendChildReportId", "AppendChildFieldId", "GeoPackDemographicUUID", "GeoPackAliasUUID", "OutputLocationCode",
						"ColumnHeading" }))
		{
			ReportFieldBean field = new ReportFieldBean((Integer) row.get("ReportId"), (Integer) row.get("FieldId"),
					(Integer) row.get("FieldTemplateId"), (String) row.get("ConvertedDataType"), (String) row.get("CustomDataType"));
			field.setGroupFunctionCode((String) row.get("GroupFunctionCode"));
			field.setAppendChildReportId((Integer) row.get("AppendChildReportId"));
			field.setAppendChildFieldId((Integer) row.get("AppendChildFieldId"));
			field.setGeoPackDemographicUUID((String) row.get("GeoPackDemographicUUID"));
			field.setGeoPackAliasUUID((String) row.get("GeoPackAliasUUID"));
			field.setColumnHeading((String) row.get("ColumnHeading"));
			field.setOutputLocationCode((String) row.get("OutputLocationCode"));
			field.resetEBChangeStat();
			fields.add(field);
		}
		logger.debug("Method selectReportFields() completed successfully");

		return fields;
	}
}
