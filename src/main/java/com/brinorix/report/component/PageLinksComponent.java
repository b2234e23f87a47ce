package com.brinorix.report.component;

/**
 * The links that page through the rows of a report.
 */
public class PageLinksComponent extends ReportComponent {
}
