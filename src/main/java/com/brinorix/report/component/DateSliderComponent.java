package com.brinorix.report.component;

/**
 * The slider that chooses the date range a chart of a report shows.
 */
public class DateSliderComponent extends ReportComponent {
}
