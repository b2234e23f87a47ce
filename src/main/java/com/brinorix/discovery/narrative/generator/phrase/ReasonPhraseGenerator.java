/*
 * Builds a REASON phrase from the context's regression summary alone. It has no setters, and no
 * summary means no phrase.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;

/**
 * Says why the chart is worth reading when a regression line is fitted to its points: the line's
 * summary shows how the measures relate.
 */
public class ReasonPhraseGenerator extends PhraseGenerator {

	public ReasonPhraseGenerator(NarrativePhraseContext ctx) {
		super(ctx, "REASON");
	}

	@Override
	public NarrativePhraseModel getPhrase() {
		if (ctx.getRegressionSummary() == null) {
			return null;
		}
		return createPhrase(text("mi.text.narrative.reason.regression", ctx.getRegressionSummary()));
	}
}
