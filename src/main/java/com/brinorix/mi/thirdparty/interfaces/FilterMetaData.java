/*
 * Describes one filter a dataset accepts, as getFilters returns it; the application picks one of
 * its operators and builds a FilterData that carries this object.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * A filter a third-party dataset accepts: a column filter (named as the column) or a predefined
 * filter or parameter of the dataset, with its type, whether a value is required and its
 * operators.
 */
public class FilterMetaData {

	private final String filterName;
	private final DataType dataType;
	private final boolean mandatory;
	/**
	 * Held as given; the getter returns this same array.
	 */
	private final FilterOperator[] availableOperators;

	public FilterMetaData(String filterName, DataType dataType, boolean mandatory, FilterOperator[] availableOperators) {
		this.filterName = filterName;
		this.dataType = dataType;
		this.mandatory = mandatory;
		this.availableOperators = availableOperators;
	}

	public String getFilterName() {
		return filterName;
	}

	public DataType getDataType() {
		return dataType;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public FilterOperator[] getAvailableOperators() {
		return availableOperators;
	}
}
