/*
 * Carries query rows whose data, columnLabels and fieldIds arrays line up by column index. The
 * arrays are stored as passed, not copied. findColumn maps a report field id to that index by a
 * linear search.
 */
package com.brinorix.mi.util;

/**
 * Rows of a report query: one value per column, each column labelled and tied to the report field
 * it holds, and the query that produced them.
 */
public class ResultSetDataSet implements DataSet {

	private final Object[][] data;
	private final String[] columnLabels;
	private final Integer[] fieldIds;
	private final String sql;

	public ResultSetDataSet(Object[][] data, String[] columnLabels, Integer[] fieldIds, String sql) {
		this.data = data;
		this.columnLabels = columnLabels;
		this.fieldIds = fieldIds;
		this.sql = sql;
	}

	public Object[][] getData() {
		return data;
	}

	public String[] getColumnLabels() {
		return columnLabels;
	}

	public Integer[] getFieldIds() {
		return fieldIds;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * The index of the column of a report field, -1 when no column holds it
	 */
	public int findColumn(Integer fieldId) {
		// A null id or a null fieldIds array gives -1 rather than throwing; if an id appears
		// twice, the first matching column wins.
		if (fieldIds == null || fieldId == null) return -1;
		for (int i = 0; i < fieldIds.length; i++) {
			if (fieldId.equals(fieldIds[i])) return i;
		}
		return -1;
	}
}
