/*
 * Holds one report field row. Each setter passes the old and the new value to the inherited
 * fieldChanged and only then stores the new one. The primary key joins reportId and fieldId.
 * columnHeading and the constructor's assignments are the exceptions: they store values without
 * calling fieldChanged.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportField table: a field of a report, made from a field template.
 * CustomDataType is the class name of the formatter of its values, null for none.
 */
public class ReportFieldBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer fieldId;
	private Integer fieldTemplateId;
	private String convertedDataType;
	private String customDataType;
	private String groupFunctionCode;
	private Integer appendChildReportId;
	private Integer appendChildFieldId;
	private String geoPackDemographicUUID;
	private String geoPackAliasUUID;
	private String columnHeading;

	public ReportFieldBean() {
	}

	public ReportFieldBean(Integer reportId, Integer fieldId, Integer fieldTemplateId,
			String convertedDataType, String customDataType) {
		// The constructor assigns fields directly, so these values do not go through fieldChanged.
		this.reportId = reportId;
		this.fieldId = fieldId;
		this.fieldTemplateId = fieldTemplateId;
		this.convertedDataType = convertedDataType;
		this.customDataType = customDataType;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		// this.reportId is read before the assignment below, so fieldChanged receives the old
		// value. Swapping the two lines would pass the new value twice.
		fieldChanged(this.reportId, reportId);
		this.reportId = reportId;
	}

	public Integer getFieldId() {
		return fieldId;
	}

	public void setFieldId(Integer fieldId) {
		// Changing fieldId also changes the primary key, which is built from reportId and fieldId.
		fieldChanged(this.fieldId, fieldId);
		this.fieldId = fieldId;
	}

	public Integer getFieldTemplateId() {
		return fieldTemplateId;
	}

	public void setFieldTemplateId(Integer fieldTemplateId) {
		fieldChanged(this.fieldTemplateId, fieldTemplateId);
		this.fieldTemplateId = fieldTemplateId;
	}

	public String getConvertedDataType() {
		return convertedDataType;
	}

	public void setConvertedDataType(String convertedDataType) {
		fieldChanged(this.convertedDataType, convertedDataType);
		this.convertedDataType = convertedDataType;
	}

	public String getCustomDataType() {
		return customDataType;
	}

	public void setCustomDataType(String customDataType) {
		fieldChanged(this.customDataType, customDataType);
		this.customDataType = customDataType;
	}

	/**
	 * @return the aggregation of the field's values (SUM, AVG, COUNT, ...), null for a field the
	 *         rows are grouped by
	 */
	public String getGroupFunctionCode() {
		return groupFunctionCode;
	}

	public void setGroupFunctionCode(String groupFunctionCode) {
		// A null or empty code marks a field the rows are grouped by.
		// ChartFieldBean.isFieldMeasure treats any other code as a measure.
		fieldChanged(this.groupFunctionCode, groupFunctionCode);
		this.groupFunctionCode = groupFunctionCode;
	}

	/** For a field appended from a sub-query: the child report */
	public Integer getAppendChildReportId() {
		return appendChildReportId;
	}

	public void setAppendChildReportId(Integer appendChildReportId) {
		fieldChanged(this.appendChildReportId, appendChildReportId);
		this.appendChildReportId = appendChildReportId;
	}

	/** For a field appended from a sub-query: the field of the child report */
	public Integer getAppendChildFieldId() {
		return appendChildFieldId;
	}

	public void setAppendChildFieldId(Integer appendChildFieldId) {
		fieldChanged(this.appendChildFieldId, appendChildFieldId);
		this.appendChildFieldId = appendChildFieldId;
	}

	/** The geographic pack demographic the field's values are replaced with */
	public String getGeoPackDemographicUUID() {
		return geoPackDemographicUUID;
	}

	public void setGeoPackDemographicUUID(String geoPackDemographicUUID) {
		fieldChanged(this.geoPackDemographicUUID, geoPackDemographicUUID);
		this.geoPackDemographicUUID = geoPackDemographicUUID;
	}

	/** The geographic pack alias the field's values are replaced with */
	public String getGeoPackAliasUUID() {
		return geoPackAliasUUID;
	}

	public void setGeoPackAliasUUID(String geoPackAliasUUID) {
		fieldChanged(this.geoPackAliasUUID, geoPackAliasUUID);
		this.geoPackAliasUUID = geoPackAliasUUID;
	}

	public Object getPrimaryKey() {
		// Built from reportId and fieldId only, so fieldId alone tells apart the fields of one
		// report.
		return joinKey(reportId, fieldId);
	}

	/**
	 * @return the heading of the field's column: its template's description
	 */
	public String getColumnHeading() {
		return columnHeading;
	}

	public void setColumnHeading(String columnHeading) {
		// Assigned without fieldChanged, unlike the setters of the row's columns.
		this.columnHeading = columnHeading;
	}

	/**
	 * Declared apart from the other fields but handled like them: its setter goes through
	 * fieldChanged.
	 */
	private String outputLocationCode;

	/** Where the field is shown: SECTION for the field whose values split the rows into sections, BREAK ... */
	public String getOutputLocationCode() {
		return outputLocationCode;
	}

	public void setOutputLocationCode(String outputLocationCode) {
		fieldChanged(this.outputLocationCode, outputLocationCode);
		this.outputLocationCode = outputLocationCode;
	}
}
