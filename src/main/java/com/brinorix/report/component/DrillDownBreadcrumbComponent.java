package com.brinorix.report.component;

/**
 * The trail of the drill-down steps taken in a report.
 */
public class DrillDownBreadcrumbComponent extends ReportComponent {
}
