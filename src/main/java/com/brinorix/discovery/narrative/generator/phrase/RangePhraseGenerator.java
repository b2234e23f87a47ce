/*
 * Builds the RANGE phrase from preformatted strings given through chained setters. getPhrase
 * compares the lowest and highest values as text and chooses among three messages: a single value,
 * a range naming both entities, or a bare range.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

/**
 * Says between which lowest and highest value a measure lies, with the entities that have them.
 * Values arrive formatted.
 */
public class RangePhraseGenerator extends PhraseGenerator {

	private String metricName = null;
	private String minEntityValue = null;
	private String maxEntityValue = null;
	/**
	 * Starts null and is passed to the message as it is when never set.
	 */
	private String difference = null;
	private String maxEntity = null;
	private String minEntity = null;

	public RangePhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "RANGE");
	}

	public RangePhraseGenerator setMetricName(String metricName) {
		this.metricName = metricName;
		return this;
	}

	public RangePhraseGenerator setMinEntityValue(String minEntityValue) {
		this.minEntityValue = minEntityValue;
		return this;
	}

	public RangePhraseGenerator setMaxEntityValue(String maxEntityValue) {
		this.maxEntityValue = maxEntityValue;
		return this;
	}

	public RangePhraseGenerator setDifference(String difference) {
		this.difference = difference;
		return this;
	}

	public RangePhraseGenerator setMaxEntity(String maxEntity) {
		this.maxEntity = maxEntity;
		return this;
	}

	public RangePhraseGenerator setMinEntity(String minEntity) {
		this.minEntity = minEntity;
		return this;
	}

	/**
	 * The entities are named only when both are set. Equal lowest and highest values make a
	 * phrase of the one value.
	 */
	@Override
	public NarrativePhraseModel getPhrase() {
		// The measure name and both values are required; the entities and the difference are
		// optional.
		if (metricName == null || minEntityValue == null || maxEntityValue == null) {
			return null;
		}
		// The values are compared as formatted text, so "1,000" and "1000" count as different.
		// When they are equal, the entities and the difference are not used.
		if (minEntityValue.equals(maxEntityValue)) {
			return createPhrase(text("mi.text.narrative.range.same", metricName, minEntityValue));
		}
		// One entity alone falls through to the bare range. With both, e.g. 5 at North and 9 at
		// South, the arguments are the name, then 5, North, 9, South, then the difference.
		if (maxEntity != null && minEntity != null) {
			return createPhrase(text("mi.text.narrative.range.entities", metricName, minEntityValue, minEntity,
					maxEntityValue, maxEntity, difference));
		}
		return createPhrase(text("mi.text.narrative.range", metricName, minEntityValue, maxEntityValue, difference));
	}
}
