package com.brinorix.report.component;

/**
 * The control that switches the layers of a GIS map chart of a report.
 */
public class GISLayerNavComponent extends ReportComponent {
}
