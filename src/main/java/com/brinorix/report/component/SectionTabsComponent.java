package com.brinorix.report.component;

/**
 * The tabs that choose the section of a report that is shown.
 */
public class SectionTabsComponent extends ReportComponent {
}
