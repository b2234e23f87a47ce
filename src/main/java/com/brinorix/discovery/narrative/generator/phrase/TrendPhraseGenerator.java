/*
 * Builds one TREND phrase from a single NarrativeTrendDetailData. The message key comes from the
 * data's info variable, and getDisplayPriority lets callers sort several trend phrases.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.NarrativeTrendDetailData;

/**
 * Says how a series moved over time: up, down or level from its first value to its last.
 */
public class TrendPhraseGenerator extends PhraseGenerator {

	private NarrativeTrendDetailData trendDetailData = null;

	public TrendPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "TREND");
	}

	public TrendPhraseGenerator setTrendDetailData(NarrativeTrendDetailData trendDetailData) {
		this.trendDetailData = trendDetailData;
		return this;
	}

	/**
	 * @return the order trend phrases are shown in, lowest first: rises and falls before level
	 *         series
	 */
	public static int getDisplayPriority(NarrativeTrendDetailData.Trend trend) {
		// FLAT gets 2 and every other trend gets 1, so an ascending sort puts level series last.
		return trend == NarrativeTrendDetailData.Trend.FLAT ? 2 : 1;
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		if (trendDetailData == null) {
			return null;
		}
		NarrativeTrendDetailData data = trendDetailData;
		// With an entity, the subject message joins measure and entity; without one, the measure
		// name alone is used.
		String subject = data.getEntity() == null ? data.getMetric()
				: text("mi.text.narrative.subject", data.getMetric(), data.getEntity());
		// The constant's name is appended in lower case, so every constant the info variable can
		// take needs a matching mi.text.narrative.trend message.
		String key = "mi.text.narrative.trend." + data.getInfoVariable().name().toLowerCase();
		return createPhrase(text(key, subject, data.getFromValue(), data.getFromPeriod(), data.getToValue(),
				data.getToPeriod(), data.getChange()));
	}
}
