/*
 * Carries, unchanged, the two settings that JavaScript API output needs: the display template text
 * and the chart sizes. Both are fixed at construction.
 */
package com.brinorix.report.render.options;

/**
 * How a report is shown through the JavaScript API: its display template (REPORT for the table,
 * CHART, REPORTANDCHART ...) and the size of its charts.
 */
public class JsAPIRenderOptions extends RenderOptions {

	private final String reportDisplayTemplate;
	private final ReportSizeInfo reportSizeInfo;

	public JsAPIRenderOptions(String reportDisplayTemplate, ReportSizeInfo reportSizeInfo) {
		this.reportDisplayTemplate = reportDisplayTemplate;
		this.reportSizeInfo = reportSizeInfo;
	}

	/**
	 * Stored as given; neither null nor an unknown template text is checked here.
	 */
	public String getReportDisplayTemplate() {
		return reportDisplayTemplate;
	}

	public ReportSizeInfo getReportSizeInfo() {
		return reportSizeInfo;
	}
}
