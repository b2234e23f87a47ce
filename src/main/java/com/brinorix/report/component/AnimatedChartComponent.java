/*
 * Holds the frames of an animated section chart as an ordered, live list of ReportChartComponents.
 * As a SectionChartComponent, it can stand as a section's chart in place of a
 * SingleChartComponent.
 */
package com.brinorix.report.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A section's chart drawn as frames, one per point in time.
 */
public class AnimatedChartComponent extends ReportComponent implements SectionChartComponent {

	private final List<ReportChartComponent> chartComponents = new ArrayList<ReportChartComponent>();

	/**
	 * @return the frames, in order; add to the list to add one
	 */
	public List<ReportChartComponent> getChartComponents() {
		return chartComponents;
	}
}
