package com.brinorix.report.component;

/**
 * The control that chooses the series a chart of a report shows.
 */
public class ChartSeriesSelectionComponent extends ReportComponent {
}
