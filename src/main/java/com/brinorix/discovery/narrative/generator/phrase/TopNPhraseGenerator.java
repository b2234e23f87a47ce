/*
 * Builds the TOPN phrase from the top entities' names, their percent share and the measure name.
 * getPhrase picks a singular or plural message by the number of names, and adds a note when values
 * lay on both sides of zero.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Says what share of a measure's total the top entities hold.
 */
public class TopNPhraseGenerator extends PhraseGenerator {

	/**
	 * Named in the order added.
	 */
	private final List<String> entityNames = new ArrayList<String>();
	private BigDecimal percent = null;
	private String metricName = null;
	private String dimensionNamePlural = null;
	private boolean isPositive = false;
	private boolean isNegative = false;

	public TopNPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "TOPN");
	}

	public TopNPhraseGenerator addEntityName(String entityName) {
		entityNames.add(entityName);
		return this;
	}

	/**
	 * @param percent - the top entities' share of the total, in percent
	 */
	public TopNPhraseGenerator setPercent(BigDecimal percent) {
		this.percent = percent;
		return this;
	}

	public TopNPhraseGenerator setMetricName(String metricName) {
		this.metricName = metricName;
		return this;
	}

	public TopNPhraseGenerator setDimensionNamePlural(String dimensionNamePlural) {
		this.dimensionNamePlural = dimensionNamePlural;
		return this;
	}

	/**
	 * @param isPositive - true when some value is above zero
	 * @param isNegative - true when some value is below zero; with both, values count by their
	 *        size and the phrase says so
	 */
	public TopNPhraseGenerator setPositiveNegative(boolean isPositive, boolean isNegative) {
		this.isPositive = isPositive;
		this.isNegative = isNegative;
		return this;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		if (entityNames.isEmpty() || percent == null || metricName == null) {
			return null;
		}
		// stripTrailingZeros then toPlainString drops zeros without scientific notation: 42.50
		// gives "42.5", and 100.00 gives "100" rather than "1E+2".
		String share = percent.stripTrailingZeros().toPlainString();
		String narrative;
		// A single entity uses the singular message, with no count or plural.
		if (entityNames.size() == 1) {
			narrative = text("mi.text.narrative.topn.one", entityNames.get(0), share, metricName);
		} else {
			// Without a plural name, the generic series word is used, as in
			// DescriptionPhraseGenerator.
			String plural = dimensionNamePlural == null ? text("mi.text.narrative.series") : dimensionNamePlural;
			narrative = text("mi.text.narrative.topn", String.valueOf(entityNames.size()), plural,
					list(entityNames), share, metricName);
		}
		// The note is added only when both signs occur; all-positive or all-negative data adds
		// nothing.
		if (isPositive && isNegative) {
			narrative += " " + text("mi.text.narrative.topn.mixed");
		}
		return createPhrase(narrative);
	}
}
