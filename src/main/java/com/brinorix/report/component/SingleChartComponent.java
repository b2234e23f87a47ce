/*
 * Wraps exactly one ReportChartComponent, fixed at construction, so the section shows a single
 * chart image rather than frames.
 */
package com.brinorix.report.component;

/**
 * A section's chart drawn once.
 */
public class SingleChartComponent extends ReportComponent implements SectionChartComponent {

	private final ReportChartComponent chartComponent;

	public SingleChartComponent(ReportChartComponent chartComponent) {
		this.chartComponent = chartComponent;
	}

	public ReportChartComponent getChartComponent() {
		return chartComponent;
	}
}
