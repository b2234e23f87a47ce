/*
 * Identifies a drawn chart only by the key of its image. The image itself lives in the context's
 * embedded images; the key is fixed at construction.
 */
package com.brinorix.report.component;

/**
 * A drawn chart of a report, kept as an embedded image of the report's context.
 */
public class ReportChartComponent extends ReportComponent {

	private final String chartImgKey;

	/**
	 * @param chartImgKey - the key of the chart's image among the context's embedded images
	 */
	public ReportChartComponent(String chartImgKey) {
		this.chartImgKey = chartImgKey;
	}

	public String getChartImgKey() {
		return chartImgKey;
	}
}
