/*
 * Pairs one section with its chart, fixed at construction: a SingleChartComponent, an
 * AnimatedChartComponent, or null.
 */
package com.brinorix.report.component;

/**
 * One section of a report, with the chart drawn for it.
 */
public class ReportSectionComponent extends ReportComponent {

	private final SectionChartComponent chart;

	/**
	 * @param chart - the chart of the section, null for none
	 */
	public ReportSectionComponent(SectionChartComponent chart) {
		this.chart = chart;
	}

	public SectionChartComponent getChart() {
		return chart;
	}
}
