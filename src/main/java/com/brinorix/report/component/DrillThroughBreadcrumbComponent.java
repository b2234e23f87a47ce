package com.brinorix.report.component;

/**
 * The trail of the reports drilled through to reach a report.
 */
public class DrillThroughBreadcrumbComponent extends ReportComponent {
}
