package com.brinorix.report.component;

/**
 * The summary (totals) of a whole report.
 */
public class ReportSummaryComponent extends ReportComponent {
}
