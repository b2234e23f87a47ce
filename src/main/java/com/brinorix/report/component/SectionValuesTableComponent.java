package com.brinorix.report.component;

/**
 * The table of the section values of a report.
 */
public class SectionValuesTableComponent extends ReportComponent {
}
