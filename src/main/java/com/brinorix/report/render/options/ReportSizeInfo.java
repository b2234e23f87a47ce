/*
 * Pairs a default chart width and a default chart height, each a DisplaySize in pixels, fixed at
 * construction. JsAPIRenderOptions carries it, and neither value is checked, so either may be
 * null.
 */
package com.brinorix.report.render.options;

/**
 * The sizes a report is drawn at: the default width and height of its charts.
 */
public class ReportSizeInfo {

	private final DisplaySize defaultChartWidth;
	private final DisplaySize defaultChartHeight;

	public ReportSizeInfo(DisplaySize defaultChartWidth, DisplaySize defaultChartHeight) {
		this.defaultChartWidth = defaultChartWidth;
		this.defaultChartHeight = defaultChartHeight;
	}

	public DisplaySize getDefaultChartWidth() {
		return defaultChartWidth;
	}

	public DisplaySize getDefaultChartHeight() {
		return defaultChartHeight;
	}
}
