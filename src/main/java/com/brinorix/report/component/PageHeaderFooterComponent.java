package com.brinorix.report.component;

/**
 * The running header or footer of the pages of a report.
 */
public class PageHeaderFooterComponent extends ReportComponent {
}
