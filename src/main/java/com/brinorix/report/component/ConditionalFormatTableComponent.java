package com.brinorix.report.component;

/**
 * The legend of the conditional formats of a report's data.
 */
public class ConditionalFormatTableComponent extends ReportComponent {
}
