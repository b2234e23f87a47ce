package com.brinorix.report.component;

/**
 * An image placed on the canvas of a report.
 */
public class ImageWidgetComponent extends ReportComponent {
}
