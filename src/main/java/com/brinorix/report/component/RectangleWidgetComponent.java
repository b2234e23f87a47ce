package com.brinorix.report.component;

/**
 * A rectangle placed on the canvas of a report.
 */
public class RectangleWidgetComponent extends ReportComponent {
}
