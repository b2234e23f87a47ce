package com.brinorix.report.component;

/**
 * A report's data as a table with one row per field.
 */
public class RowTableComponent extends ReportComponent {
}
