package com.brinorix.report.component;

/**
 * The control that chooses the time unit a chart of a report is drawn in.
 */
public class TimeUnitSelectionComponent extends ReportComponent {
}
