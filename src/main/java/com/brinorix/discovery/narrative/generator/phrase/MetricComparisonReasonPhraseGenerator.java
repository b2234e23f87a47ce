/*
 * Builds a REASON phrase saying what a chart compares. The caller gives the names and, separately,
 * the counts dimSize and metricSize, and getPhrase chooses its sentence from the counts alone.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Says why the chart is worth reading from what it compares: several measures with each other,
 * or one measure across a dimension.
 */
public class MetricComparisonReasonPhraseGenerator extends PhraseGenerator {

	private final List<String> metrics = new ArrayList<String>();
	private final List<String> dimensions = new ArrayList<String>();
	/**
	 * getPhrase reads these counts, not the list sizes, so they must be set along with the names.
	 */
	private int dimSize = 0;
	private int metricSize = 0;

	public MetricComparisonReasonPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "REASON");
	}

	public MetricComparisonReasonPhraseGenerator addMetric(String metric) {
		metrics.add(metric);
		return this;
	}

	public MetricComparisonReasonPhraseGenerator addDimension(String dimension) {
		dimensions.add(dimension);
		return this;
	}

	public MetricComparisonReasonPhraseGenerator setDimSize(int dimSize) {
		this.dimSize = dimSize;
		return this;
	}

	public MetricComparisonReasonPhraseGenerator setMetricSize(int metricSize) {
		this.metricSize = metricSize;
		return this;
	}

	/**
	 * No phrase without a measure, or with a single measure and no dimension.
	 */
	@Override
	public NarrativePhraseModel getPhrase() {
		// Two or more measures are compared with each other, and the dimensions are not named;
		// e.g. metricSize 2 with [Sales, Cost] gives reason.metrics with both names listed.
		if (metricSize > 1) {
			return createPhrase(text("mi.text.narrative.reason.metrics", list(metrics)));
		}
		if (metricSize == 1 && dimSize > 0) {
			// metrics.get(0) needs at least one name added whenever metricSize is 1.
			return createPhrase(text("mi.text.narrative.reason.metric", metrics.get(0), list(dimensions)));
		}
		return null;
	}
}
