package com.brinorix.report.component;

/**
 * The header of a report, above its title.
 */
public class ReportHeaderComponent extends ReportComponent {
}
