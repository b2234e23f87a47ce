/*
 * Collects the measure, the dimensions, the sets' entity and date values and two variance flags
 * through chained setters. It then builds one COMPARISON phrase from a message key. Nothing is
 * produced until a metric, a dimension and at least one set value are present. The proportional
 * flag matters only when the chart is a variance chart.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a chart with a set analysis: the measure compared between the sets, or, on a variance
 * chart, the change in the measure (or in each entity's share of it) from one set to the other.
 */
public class ComparisonDescriptionGenerator extends PhraseGenerator {

	/**
	 * The sets' entity values, then their date values, both passed to sets() together with the set
	 * field's name.
	 */
	private final List<String> entityValues = new ArrayList<String>();
	private final List<String> dateValues = new ArrayList<String>();
	private final List<String> dimensions = new ArrayList<String>();
	private String metric = null;
	private String setFieldDimension = null;
	private boolean isVariance = false;
	private boolean isVarianceTypeProportional = false;

	public ComparisonDescriptionGenerator(NarrativePhraseContext ctx) {
		super(ctx, "COMPARISON");
	}

	public ComparisonDescriptionGenerator addEntityValue(String entityValue) {
		entityValues.add(entityValue);
		return this;
	}

	public ComparisonDescriptionGenerator addDateValue(String dateValue) {
		dateValues.add(dateValue);
		return this;
	}

	public ComparisonDescriptionGenerator setMetric(String metric) {
		this.metric = metric;
		return this;
	}

	/**
	 * @param setFieldDimension - the name of the field the sets' filters test
	 */
	public ComparisonDescriptionGenerator setSetFieldDimension(String setFieldDimension) {
		this.setFieldDimension = setFieldDimension;
		return this;
	}

	public ComparisonDescriptionGenerator addDimension(String dimension) {
		dimensions.add(dimension);
		return this;
	}

	public ComparisonDescriptionGenerator setIsVariance(boolean isVariance) {
		this.isVariance = isVariance;
		return this;
	}

	public ComparisonDescriptionGenerator setVarianceTypeProportional(boolean isVarianceTypeProportional) {
		this.isVarianceTypeProportional = isVarianceTypeProportional;
		return this;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		// Needs a metric, at least one dimension and at least one entity or date value. Otherwise
		// there is no phrase.
		if (metric == null || dimensions.isEmpty() || (entityValues.isEmpty() && dateValues.isEmpty())) {
			return null;
		}
		String key = "mi.text.narrative.comparison";
		// Three cases: a plain comparison, a proportional change or an absolute change.
		// Proportional is ignored unless isVariance is set.
		if (isVariance) {
			key = isVarianceTypeProportional ? "mi.text.narrative.comparison.proportion" : "mi.text.narrative.comparison.variance";
		}
		// setFieldDimension may still be null here. It is passed to sets() as it stands.
		return createPhrase(text(key, metric, sets(setFieldDimension, entityValues, dateValues), list(dimensions)));
	}
}
