package com.brinorix.report.component;

/**
 * The summary (totals) of one section of a report.
 */
public class SectionSummaryComponent extends ReportComponent {
}
