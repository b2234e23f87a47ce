/*
 * Describes one dataset column in two roles. As metadata from getColumns, its available
 * aggregations and filter operators tell the application what it may ask for. As an entry of a
 * query's column list, its selected aggregation says how execute should compute the value.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * A column of a third-party dataset: its name, type and role, the aggregations the data source
 * can apply to it and the filter operators it can apply to it (null when it filters no values of
 * the column). A copy sent with a query carries the aggregation selected for it, null for raw
 * values.
 */
public class ColumnMetaData {

	private final String columnName;
	private final DataType columnType;
	private final FieldType fieldType;
	private final AggregationType[] availableAggregations;
	/**
	 * Not set by the constructor; it stays null unless the data source sets it afterwards.
	 */
	private FilterOperator[] availableFilterOperators = null;
	/**
	 * Read only by a source whose getAllowsAggregateColumns is true; otherwise the application
	 * aggregates the raw values itself.
	 */
	private AggregationType selectedAggregation = null;

	public ColumnMetaData(String columnName, DataType columnType, FieldType fieldType, AggregationType[] availableAggregations) {
		this.columnName = columnName;
		this.columnType = columnType;
		this.fieldType = fieldType;
		this.availableAggregations = availableAggregations;
	}

	public String getColumnName() {
		return columnName;
	}

	public DataType getColumnType() {
		return columnType;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public AggregationType[] getAvailableAggregations() {
		return availableAggregations;
	}

	public FilterOperator[] getAvailableFilterOperators() {
		return availableFilterOperators;
	}

	public void setAvailableFilterOperators(FilterOperator[] availableFilterOperators) {
		this.availableFilterOperators = availableFilterOperators;
	}

	public AggregationType getSelectedAggregation() {
		return selectedAggregation;
	}

	public void setSelectedAggregation(AggregationType selectedAggregation) {
		this.selectedAggregation = selectedAggregation;
	}
}
