/*
 * Builds the TOPNVARIANCE phrase: the top entities, their percent of the total change, the
 * measures, and the sets compared. PhraseGenerator.sets puts the sets into words from the set
 * dimension, set entities and set dates.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Says what share of all the change in a measure between two sets the top entities make.
 */
public class TopNProportionVariancePhraseGenerator extends PhraseGenerator {

	private final List<String> entities = new ArrayList<String>();
	private final List<String> metrics = new ArrayList<String>();
	/**
	 * The setter replaces this list with the caller's own list, which is then read when getPhrase
	 * runs.
	 */
	private List<String> setEntities = new ArrayList<String>();
	private List<String> setDates = new ArrayList<String>();
	private BigDecimal percent = null;
	private String setDimension = null;

	public TopNProportionVariancePhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "TOPNVARIANCE");
	}

	public TopNProportionVariancePhraseGenerator addEntity(String entity) {
		entities.add(entity);
		return this;
	}

	public TopNProportionVariancePhraseGenerator setPercent(BigDecimal percent) {
		this.percent = percent;
		return this;
	}

	public TopNProportionVariancePhraseGenerator addSetDimension(String setDimension) {
		// Keeps only the last dimension given.
		this.setDimension = setDimension;
		return this;
	}

	public TopNProportionVariancePhraseGenerator setSetDates(List<String> setDates) {
		this.setDates = setDates;
		return this;
	}

	public TopNProportionVariancePhraseGenerator setSetEntities(List<String> setEntities) {
		this.setEntities = setEntities;
		return this;
	}

	public TopNProportionVariancePhraseGenerator addMetric(String metric) {
		metrics.add(metric);
		return this;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		// Sets are optional; empty set lists still reach the message through sets.
		if (entities.isEmpty() || percent == null || metrics.isEmpty()) {
			return null;
		}
		// The percent is shortened as in TopNPhraseGenerator, so 12.50 gives "12.5".
		return createPhrase(text("mi.text.narrative.topnvariance", list(entities), percent.stripTrailingZeros().toPlainString(),
				list(metrics), sets(setDimension, setEntities, setDates)));
	}
}
