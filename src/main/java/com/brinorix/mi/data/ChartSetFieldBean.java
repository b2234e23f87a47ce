/*
 * Describes one set of a chart's set analysis. Its UUID and metric field are fixed at
 * construction. Its filters are added to the list getSetFilters returns, which is the bean's own
 * list rather than a copy.
 */
package com.brinorix.mi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of a chart's set analysis: the values of a report field (the metric) over the rows that
 * pass the set's own filters, e.g. Revenue where Year is 2024.
 */
public class ChartSetFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String chartSetFieldUUID;
	private final Integer fieldId;
	/**
	 * Starts empty, so a new set has no filters until some are added.
	 */
	private final List<ReportFilterBean> setFilters = new ArrayList<ReportFilterBean>();

	/**
	 * @param chartSetFieldUUID - the set's UUID
	 * @param fieldId - the report field whose values the set holds
	 */
	public ChartSetFieldBean(String chartSetFieldUUID, Integer fieldId) {
		this.chartSetFieldUUID = chartSetFieldUUID;
		this.fieldId = fieldId;
	}

	public String getChartSetFieldUUID() {
		return chartSetFieldUUID;
	}

	public Integer getFieldId() {
		return fieldId;
	}

	/**
	 * @return the filters that make the set, in order; add to the list to add one
	 */
	public List<ReportFilterBean> getSetFilters() {
		return setFilters;
	}
}
