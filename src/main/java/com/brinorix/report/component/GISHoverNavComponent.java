package com.brinorix.report.component;

/**
 * The move and zoom navigation shown over a GIS map chart of a report.
 */
public class GISHoverNavComponent extends ReportComponent {
}
