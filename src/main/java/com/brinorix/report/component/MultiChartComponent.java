package com.brinorix.report.component;

/**
 * The several charts of a section of a report, drawn side by side.
 */
public class MultiChartComponent extends ReportComponent {
}
