package com.brinorix.report.component;

/**
 * A chart of a report drawn on a map of an online map service.
 */
public class GoogleMapChartComponent extends ReportComponent {
}
