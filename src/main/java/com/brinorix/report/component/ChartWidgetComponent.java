package com.brinorix.report.component;

/**
 * A chart placed on the canvas of a report.
 */
public class ChartWidgetComponent extends ReportComponent {
}
