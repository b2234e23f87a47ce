package com.brinorix.report.component;

/**
 * A report's data as a table with one column per field.
 */
public class ColumnTableComponent extends ReportComponent {
}
