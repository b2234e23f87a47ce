/*
 * Answers chart questions for callers that hold only a report definition and a chart id. Each
 * method looks the chart, field or format up in the report and returns null instead of failing
 * when nothing is found. The class keeps no state, so its methods can be called in any order.
 */
package com.brinorix.mi.charting;

import com.brinorix.mi.data.ChartBean;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportWrapperBean;

/**
 * Reads the settings of a report's charts from the report definition.
 */
public final class ChartUtil {

	/**
	 * Only static methods are offered, so the private constructor stops instances being made.
	 */
	private ChartUtil() {
	}

	/**
	 * The chart type each panel of a trellis chart is drawn as.
	 *
	 * @param rwb - the report definition
	 * @param chartId - the chart's id in the report
	 * @return the panels' chart type, null if the report has no such chart or it sets none
	 */
	public static ChartType getTrellisSubChartType(ReportWrapperBean rwb, Integer chartId) {
		// getChart gives null for an id the report does not have, and the check below turns that
		// into a null result rather than a NullPointerException.
		ChartBean chart = rwb.getChart(chartId);
		return chart == null ? null : chart.getTrellisSubChartType();
	}

	/**
	 * The report field a chart field shows.
	 *
	 * @param rwb - the report definition
	 * @param cfb - a field of the chart
	 * @param chartId - the chart the field belongs to; the fields of every chart refer to the
	 *        report's fields alike
	 * @return the report field, null if the report has no field with the chart field's field id
	 */
	public static ReportFieldBean getReportFieldForChartField(ReportWrapperBean rwb, ChartFieldBean cfb, Integer chartId) {
		// The chart field's fieldId is the key into the report's field map, so chartId takes no
		// part in the lookup.
		return rwb.getFields().get(cfb.getFieldId());
	}

	/**
	 * @param rwb - the report definition
	 * @param chartId - the chart's id in the report
	 * @return the type the chart is drawn as, null if the report has no such chart or it sets none
	 */
	public static ChartType getChartType(ReportWrapperBean rwb, Integer chartId) {
		// The same null check as for the trellis type, so a missing chart and an unset type both
		// give null.
		ChartBean chart = rwb.getChart(chartId);
		return chart == null ? null : chart.getChartType();
	}

	/**
	 * The time unit (DAY, MONTH ...) a chart shows its dates in: the chart's GRANULARITY format.
	 *
	 * @param rwb - the report definition
	 * @param chartId - the chart's id in the report
	 * @return the unit, null when the chart sets none
	 */
	public static String getChartGranularity(ReportWrapperBean rwb, Integer chartId) {
		// The chart's own GRANULARITY format is found by its chart id; no format means no unit.
		ReportFormatBean format = rwb.getReportFormat("CHART", null, "GRANULARITY", null, chartId);
		return format == null ? null : format.getFormatCode();
	}
}
