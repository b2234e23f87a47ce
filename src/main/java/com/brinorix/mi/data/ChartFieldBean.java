/*
 * Describes one field placed on a chart, joining a report field (by fieldId) to a place on the
 * chart and, where needed, to a set or a variance by UUID. The ids and the location are fixed when
 * the field is built. The set and variance UUIDs are set afterwards and stay null for a plain
 * field. isFieldMeasure reads the report definition on each call rather than keeping a copy.
 */
package com.brinorix.mi.data;

import com.brinorix.util.UtilString;

import java.io.Serializable;

/**
 * A field placed on a chart: the report field it shows and where it goes (LocationCode, e.g.
 * X, Y, TRELLISROW, TRELLISCOLUMN, COLOUR, SIZE). A field that shows a set of a set analysis, or
 * a variance between two sets, names that set or variance by its UUID.
 */
public class ChartFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer chartFieldId;
	private final Integer fieldId;
	private final String locationCode;
	/**
	 * Stays null for a field that shows no set.
	 */
	private String chartSetFieldUUID;
	/**
	 * Stays null for a field that shows no variance.
	 */
	private String chartVarianceFieldUUID;

	/**
	 * @param chartFieldId - the field's id in the chart
	 * @param fieldId - the report field it shows
	 * @param locationCode - where it is placed on the chart
	 */
	public ChartFieldBean(Integer chartFieldId, Integer fieldId, String locationCode) {
		this.chartFieldId = chartFieldId;
		this.fieldId = fieldId;
		this.locationCode = locationCode;
	}

	public Integer getChartFieldId() {
		return chartFieldId;
	}

	public Integer getFieldId() {
		return fieldId;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getChartSetFieldUUID() {
		return chartSetFieldUUID;
	}

	public void setChartSetFieldUUID(String chartSetFieldUUID) {
		this.chartSetFieldUUID = chartSetFieldUUID;
	}

	public String getChartVarianceFieldUUID() {
		return chartVarianceFieldUUID;
	}

	public void setChartVarianceFieldUUID(String chartVarianceFieldUUID) {
		this.chartVarianceFieldUUID = chartVarianceFieldUUID;
	}

	/**
	 * A field is a measure when its report field is aggregated (has a group function, such as
	 * SUM); the report's other fields are the dimensions its rows are grouped by.
	 *
	 * @param rwb - the report definition
	 * @return true for a measure, false for a dimension or a field the report does not have
	 */
	public boolean isFieldMeasure(ReportWrapperBean rwb) {
		// fieldId is looked up in the report's field map. An id the report lacks gives null, which
		// counts as a dimension rather than an error.
		ReportFieldBean field = rwb.getFields().get(fieldId);
		return field != null && !UtilString.isNullOrEmpty(field.getGroupFunctionCode());
	}
}
