package com.brinorix.report.component;

/**
 * The navigation bar below a GIS map chart of a report.
 */
public class GISBottomNavComponent extends ReportComponent {
}
