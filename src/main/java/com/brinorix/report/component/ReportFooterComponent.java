package com.brinorix.report.component;

/**
 * The footer of a report, below its data.
 */
public class ReportFooterComponent extends ReportComponent {
}
