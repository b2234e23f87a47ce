/*
 * Immutable pairing of a time unit name with a chosen flag, set once in the constructor and only
 * read afterwards through the getters.
 */
package com.brinorix.mi.web.service;

/**
 * A time unit (DAY, MONTH ...) a report's chart can be drawn in, and whether it is the one chosen.
 */
public class TimeAggregationSelection {

	private final String granularityString;
	private final boolean selected;

	public TimeAggregationSelection(String granularityString, boolean selected) {
		this.granularityString = granularityString;
		this.selected = selected;
	}

	public String getGranularityString() {
		return granularityString;
	}

	public boolean getSelected() {
		return selected;
	}
}
