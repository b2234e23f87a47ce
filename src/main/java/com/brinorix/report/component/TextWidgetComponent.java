package com.brinorix.report.component;

/**
 * A text placed on the canvas of a report.
 */
public class TextWidgetComponent extends ReportComponent {
}
