package com.brinorix.report.component;

/**
 * A report's data as a cross-tab (pivot) table.
 */
public class CrossTabTableComponent extends ReportComponent {
}
