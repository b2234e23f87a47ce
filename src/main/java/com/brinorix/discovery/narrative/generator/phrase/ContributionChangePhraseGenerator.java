/*
 * Builds one CONTRIBUTION phrase for a single entity, set through chained setters. A proportional
 * rank of 1 or 2 gives the rise or fall phrase, which uses only the entity, its share and the
 * variance value. Otherwise a variance rank of 3 or lower gives the ranked phrase, which also
 * needs at least one metric and one dimension and lists the sets and the average. Anything else,
 * or a missing entity name, gives no phrase.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Says how one entity contributed to the change in a measure between two sets: either its rank
 * among the largest changes (variance rank 1 to 3; lower ranks make no phrase), or that it made
 * the largest share of the rises (proportional rank 1) or of the falls (proportional rank 2).
 */
public class ContributionChangePhraseGenerator extends PhraseGenerator {

	private final List<String> dimensions = new ArrayList<String>();
	private final List<String> metrics = new ArrayList<String>();
	/**
	 * Replaced, not filled, by their setters. The caller's own list is kept, so later changes to
	 * it show up in the phrase.
	 */
	private List<String> setEntities = new ArrayList<String>();
	private List<String> setDates = new ArrayList<String>();
	private String setDimension = null;
	private String entityName = null;
	private Integer varianceRank = null;
	/**
	 * 0 means no proportional rank, which leaves the choice to varianceRank.
	 */
	private int proportionalRank = 0;
	private BigDecimal relativeChange = null;
	private String varianceValue = null;
	private String average = null;

	public ContributionChangePhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "CONTRIBUTION");
	}

	public ContributionChangePhraseGenerator setEntityName(String entityName) {
		this.entityName = entityName;
		return this;
	}

	/**
	 * @param varianceRank - 1 for the entity with the largest change (by size)
	 */
	public ContributionChangePhraseGenerator setVarianceRank(Integer varianceRank) {
		this.varianceRank = varianceRank;
		return this;
	}

	/**
	 * @param proportionalRank - 1: the largest share of the rises; 2: the largest of the falls
	 */
	public ContributionChangePhraseGenerator setProportionalRank(int proportionalRank) {
		this.proportionalRank = proportionalRank;
		return this;
	}

	/**
	 * @param relativeChange - the entity's share of all the change, in percent, signed
	 */
	public ContributionChangePhraseGenerator setRelativeChange(BigDecimal relativeChange) {
		this.relativeChange = relativeChange;
		return this;
	}

	public ContributionChangePhraseGenerator setVarianceValue(String varianceValue) {
		this.varianceValue = varianceValue;
		return this;
	}

	public ContributionChangePhraseGenerator setAverage(String average) {
		this.average = average;
		return this;
	}

	public ContributionChangePhraseGenerator addDimension(String dimension) {
		dimensions.add(dimension);
		return this;
	}

	public ContributionChangePhraseGenerator addMetric(String metric) {
		metrics.add(metric);
		return this;
	}

	public ContributionChangePhraseGenerator setSetEntities(List<String> setEntities) {
		this.setEntities = setEntities;
		return this;
	}

	public ContributionChangePhraseGenerator setSetDates(List<String> setDates) {
		this.setDates = setDates;
		return this;
	}

	public ContributionChangePhraseGenerator addSetDimension(String setDimension) {
		this.setDimension = setDimension;
		return this;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		if (entityName == null) {
			return null;
		}
		// Checked first, so a proportional rank overrides any variance rank. relativeChange must
		// be set on this path, and its sign is dropped: -12.50 is shown as 12.5.
		if (proportionalRank == 1 || proportionalRank == 2) {
			return createPhrase(text("mi.text.narrative.contribution." + (proportionalRank == 1 ? "rise" : "fall"),
					entityName, relativeChange.abs().stripTrailingZeros().toPlainString(), varianceValue));
		}
		// Ranks above 3 give no phrase, as do missing metrics or dimensions.
		if (varianceRank == null || varianceRank.intValue() > 3 || metrics.isEmpty() || dimensions.isEmpty()) {
			return null;
		}
		// The rank number completes the key of its ordinal wording, for 1 to 3. The average is
		// passed as set, even when it is null.
		return createPhrase(text("mi.text.narrative.contribution", entityName,
				text("mi.text.narrative.contribution.rank." + varianceRank), list(metrics),
				sets(setDimension, setEntities, setDates), varianceValue, average, list(dimensions)));
	}
}
