/*
 * Pairs a filter the dataset accepts with the operator and value chosen for one query. The value's
 * shape depends on the operator, and the two-argument constructor builds the common single-value
 * EQUAL case.
 */
package com.brinorix.mi.thirdparty.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter sent with a query: which filter, its operator and value (see FilterOperator), and the
 * aggregation whose result it filters, null for raw values.
 */
public class FilterData {

	private final FilterMetaData filterMetaData;
	/**
	 * Value and operator are mutable so that convertEqualToInList can widen an equality filter in
	 * place; the metadata and the aggregation stay fixed.
	 */
	private Object filterValue;
	private FilterOperator filterOperator;
	private final AggregationType aggregationType;

	/**
	 * An EQUAL filter on raw values
	 */
	public FilterData(FilterMetaData filterMetaData, Object filterValue) {
		this(filterMetaData, filterValue, FilterOperator.EQUAL, null);
	}

	public FilterData(FilterMetaData filterMetaData, Object filterValue, FilterOperator filterOperator, AggregationType aggregationType) {
		this.filterMetaData = filterMetaData;
		this.filterValue = filterValue;
		this.filterOperator = filterOperator;
		this.aggregationType = aggregationType;
	}

	public FilterMetaData getFilterMetaData() {
		return filterMetaData;
	}

	public FilterOperator getFilterOperator() {
		return filterOperator;
	}

	public Object getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(Object filterValue) {
		this.filterValue = filterValue;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}

	/**
	 * Turns an EQUAL filter into an INLIST filter of its value and another one. The list can take
	 * more values afterwards.
	 */
	public void convertEqualToInList(Object anotherValue) {
		// E.g. value 5 with another value 7 becomes the list [5, 7] with operator INLIST; the list
		// is a new ArrayList, so further values are added to it through getFilterValue.
		List<Object> values = new ArrayList<Object>();
		values.add(filterValue);
		values.add(anotherValue);
		filterValue = values;
		filterOperator = FilterOperator.INLIST;
	}
}
