package com.brinorix.report.component;

/**
 * The title of a report.
 */
public class ReportTitleComponent extends ReportComponent {
}
