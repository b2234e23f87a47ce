/*
 * Builds the DESCRIPTION phrase of a chart from names a caller gives through chained adders and
 * setters. Nothing is read until getPhrase runs. It picks one opening sentence from the measures
 * and what breaks them down, then appends one sentence each for series, colour measures, size
 * measures and sets, always in that order and separated by single spaces. Each sentence comes from
 * a message key filled through text, and name lists are joined by list. State is kept across
 * calls, so names added after getPhrase change the next phrase.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Says what a chart shows: its measures and what they are broken down by, the series it draws,
 * what colour and size show, and the sets it covers.
 */
public class DescriptionPhraseGenerator extends PhraseGenerator {

	/**
	 * Kept in the order added; a duplicate is kept and named twice, unlike the series.
	 */
	private final List<String> dimensions = new ArrayList<String>();
	private final List<String> metrics = new ArrayList<String>();
	private final List<String> setEntities = new ArrayList<String>();
	private final List<String> metricColours = new ArrayList<String>();
	private final List<String> metricSizes = new ArrayList<String>();
	/** a series drawn in several panels is named once */
	private final Set<String> series = new LinkedHashSet<String>();
	/**
	 * Null means no plural was given; the opening then falls back to the dimension list, and
	 * series are called by the generic series text.
	 */
	private String dimensionPlural = null;
	/**
	 * Read only together with isRowMetric, and only when two or more measures were added.
	 */
	private boolean isColumnMetric = false;
	private boolean isRowMetric = false;

	public DescriptionPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "DESCRIPTION");
	}

	public DescriptionPhraseGenerator addDimension(String dimension) {
		dimensions.add(dimension);
		return this;
	}

	public DescriptionPhraseGenerator addMetric(String metric) {
		metrics.add(metric);
		return this;
	}

	/**
	 * @param dimensionPlural - the plural of the name of what the values are broken down by
	 */
	public DescriptionPhraseGenerator setDimensionPlural(String dimensionPlural) {
		this.dimensionPlural = dimensionPlural;
		return this;
	}

	/**
	 * @param isColumnMetric - true when the chart's column field is a measure
	 */
	public DescriptionPhraseGenerator setIsColumnMetric(boolean isColumnMetric) {
		this.isColumnMetric = isColumnMetric;
		return this;
	}

	/**
	 * @param isRowMetric - true when the chart's row field is a measure
	 */
	public DescriptionPhraseGenerator setIsRowMetric(boolean isRowMetric) {
		this.isRowMetric = isRowMetric;
		return this;
	}

	public DescriptionPhraseGenerator addSetEntity(String setEntity) {
		setEntities.add(setEntity);
		return this;
	}

	public DescriptionPhraseGenerator addMetricColour(String metric) {
		metricColours.add(metric);
		return this;
	}

	public DescriptionPhraseGenerator addMetricSize(String metric) {
		metricSizes.add(metric);
		return this;
	}

	public DescriptionPhraseGenerator addSeries(String seriesName) {
		series.add(seriesName);
		return this;
	}

	/**
	 * With measures on both the row and the column, the first measure is plotted against the
	 * second; otherwise the measures are shown across the plural of the dimension, or by the
	 * dimensions.
	 */
	@Override
	public NarrativePhraseModel getPhrase() {
		// Without a measure there is no phrase at all, even when series, colours or sets were
		// added.
		if (metrics.isEmpty()) {
			return null;
		}
		StringBuilder narrative = new StringBuilder();
		// Needs both flags and at least two measures; e.g. metrics [Sales, Profit] give
		// plot("Sales", "Profit"), and a third measure is left out of the sentence. With one
		// measure the later branches apply, even with both flags set.
		if (isColumnMetric && isRowMetric && metrics.size() > 1) {
			narrative.append(text("mi.text.narrative.description.plot", metrics.get(0), metrics.get(1)));
		} else if (dimensionPlural != null) {
			// A known plural wins over the dimension list, and the dimensions are not named.
			narrative.append(text("mi.text.narrative.description.across", list(metrics), dimensionPlural));
		} else if (!dimensions.isEmpty()) {
			// e.g. metrics [Sales] with dimensions [Region, Year] give by("Sales", list of both),
			// the two joined through the and message.
			narrative.append(text("mi.text.narrative.description.by", list(metrics), list(dimensions)));
		} else {
			// Neither a plural nor a dimension: the measures alone.
			narrative.append(text("mi.text.narrative.description.metric", list(metrics)));
		}
		if (!series.isEmpty()) {
			// The series are called by the dimension plural when it is set, else by the generic
			// series word. The count is passed as text, so three series give "3".
			String seriesName = dimensionPlural == null ? text("mi.text.narrative.series") : dimensionPlural;
			narrative.append(' ').append(text("mi.text.narrative.description.series",
					String.valueOf(series.size()), seriesName, list(series)));
		}
		if (!metricColours.isEmpty()) {
			narrative.append(' ').append(text("mi.text.narrative.description.colour", list(metricColours)));
		}
		if (!metricSizes.isEmpty()) {
			narrative.append(' ').append(text("mi.text.narrative.description.size", list(metricSizes)));
		}
		if (!setEntities.isEmpty()) {
			narrative.append(' ').append(text("mi.text.narrative.description.sets", list(setEntities)));
		}
		// createPhrase adds the chart id and the DESCRIPTION type.
		return createPhrase(narrative.toString());
	}
}
