package com.brinorix.report.component;

/**
 * The trail of the drill-anywhere steps taken in a report.
 */
public class DrillAnywhereBreadcrumbComponent extends ReportComponent {
}
