/*
 * Builds one REASON phrase naming the compared measure and the sets, from their entity and date
 * values. The dimensions are named only when at least one was added. There is no phrase without a
 * metric and at least one set value.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Says why a chart with a set analysis is worth reading: it compares a measure between sets.
 */
public class ComparisonReasonPhraseGenerator extends PhraseGenerator {

	private final List<String> entityValues = new ArrayList<String>();
	private final List<String> dateValues = new ArrayList<String>();
	private final List<String> dimensions = new ArrayList<String>();
	private String metric = null;

	public ComparisonReasonPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "REASON");
	}

	public ComparisonReasonPhraseGenerator addEntityValue(String entityValue) {
		entityValues.add(entityValue);
		return this;
	}

	public ComparisonReasonPhraseGenerator addDateValue(String dateValue) {
		dateValues.add(dateValue);
		return this;
	}

	public ComparisonReasonPhraseGenerator setMetric(String metric) {
		this.metric = metric;
		return this;
	}

	public ComparisonReasonPhraseGenerator addDimension(String dimension) {
		dimensions.add(dimension);
		return this;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		// Dimensions are optional here, unlike in the comparison description.
		if (metric == null || (entityValues.isEmpty() && dateValues.isEmpty())) {
			return null;
		}
		// No set field name is given, so the sets are shown by their values alone.
		String sets = sets(null, entityValues, dateValues);
		// With no dimension, a shorter key is used that has no "by" list.
		if (dimensions.isEmpty()) {
			return createPhrase(text("mi.text.narrative.reason.comparison", metric, sets));
		}
		return createPhrase(text("mi.text.narrative.reason.comparison.by", metric, sets, list(dimensions)));
	}
}
