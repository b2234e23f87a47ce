package com.brinorix.report.component;

/**
 * The table of the filter values a report was run with.
 */
public class FilterValueTableComponent extends ReportComponent {
}
