package com.brinorix.report.component;

/**
 * The control that plays an animated chart of a report through time.
 */
public class TimeAnimationControlComponent extends ReportComponent {
}
