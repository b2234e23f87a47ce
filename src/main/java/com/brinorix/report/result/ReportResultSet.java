/*
 * Carries one run's output as plain fields set one by one. fieldIds and rawData line up by column
 * index, so fieldIds[i] names column i of every raw row. Arrays and the list are stored as given,
 * not copied, so a caller that changes them changes the result set.
 */
package com.brinorix.report.result;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a report run: the query that produced it, the report field of each column, the
 * rows as they came from the data source (raw data), the rows split into sections, and the text
 * of the filters applied.
 */
public class ReportResultSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer reportId = null;
	private String query = null;
	private Integer[] fieldIds = null;
	private Object[][] rawData = null;
	private List<ReportResultSetSection> sections = null;
	private String filterText = null;

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		this.reportId = reportId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Integer[] getFieldIds() {
		return fieldIds;
	}

	public void setFieldIds(Integer[] fieldIds) {
		this.fieldIds = fieldIds;
	}

	public Object[][] getRawData() {
		return rawData;
	}

	public void setRawData(Object[][] rawData) {
		this.rawData = rawData;
	}

	public List<ReportResultSetSection> getSections() {
		return sections;
	}

	public void setSections(List<ReportResultSetSection> sections) {
		this.sections = sections;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	/**
	 * @return the column of the raw data that holds a report field, -1 when none does
	 */
	public int getColumnForField(int fieldId) {
		// Linear scan: null entries are skipped and the first match wins. For fieldIds {7, null,
		// 9}, field 9 gives 2 and field 8 gives -1; a null array gives -1.
		for (int i = 0; fieldIds != null && i < fieldIds.length; i++) {
			if (fieldIds[i] != null && fieldIds[i].intValue() == fieldId) return i;
		}
		return -1;
	}
}
