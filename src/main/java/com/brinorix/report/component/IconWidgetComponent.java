package com.brinorix.report.component;

/**
 * An icon placed on the canvas of a report.
 */
public class IconWidgetComponent extends ReportComponent {
}
