/*
 * Holds only the UUID of an analytic function of a chart. The UUID is fixed at construction and is
 * the key ChartBean uses for that function's trend details.
 */
package com.brinorix.mi.data;

import java.io.Serializable;

/**
 * An analytic function applied to a chart's data (a trend line, a forecast, ...). The trend
 * details it finds are kept by the chart under this field's UUID.
 */
public class ChartAnalyticFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String chartAnalyticFieldUUID;

	public ChartAnalyticFieldBean(String chartAnalyticFieldUUID) {
		this.chartAnalyticFieldUUID = chartAnalyticFieldUUID;
	}

	public String getChartAnalyticFieldUUID() {
		return chartAnalyticFieldUUID;
	}
}
