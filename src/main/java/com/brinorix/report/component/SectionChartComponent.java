package com.brinorix.report.component;

/**
 * The chart part of a section of a report: a single chart or an animated one.
 */
public interface SectionChartComponent {
}
