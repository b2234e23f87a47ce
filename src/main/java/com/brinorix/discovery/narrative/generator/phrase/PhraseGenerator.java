/*
 * Base of the phrase generators. A subclass gathers names and values, and its getPhrase either
 * returns null or hands its text to createPhrase. createPhrase adds the chart id from the shared
 * context and the type fixed at construction. The static helpers text, list and sets turn message
 * keys and name lists into words.
 */
package com.brinorix.discovery.narrative.generator.phrase;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the names and values a narrative data generator gives it into one phrase. The texts are
 * the mi.text.narrative.* messages of the application resources.
 */
public abstract class PhraseGenerator {

	protected final NarrativePhraseContext ctx;
	/**
	 * Fixed by each subclass constructor, e.g. DESCRIPTION or REASON, and copied onto every
	 * phrase.
	 */
	private final String narrativeType;

	/**
	 * @param ctx - the chart's context
	 * @param narrativeType - the kind of phrase this generator makes
	 */
	protected PhraseGenerator(NarrativePhraseContext ctx, String narrativeType) {
		this.ctx = ctx;
		this.narrativeType = narrativeType;
	}

	/**
	 * @return the phrase, null when there is nothing to say
	 */
	public abstract NarrativePhraseModel getPhrase();

	protected NarrativePhraseModel createPhrase(String narrative) {
		NarrativePhraseModel phrase = new NarrativePhraseModel();
		phrase.setNarrative(narrative);
		phrase.setChartId(ctx.getChartId());
		phrase.setNarrativeType(narrativeType);
		return phrase;
	}

	/**
	 * @return the message with the arguments put in
	 */
	protected static String text(String key, Object... args) {
		return UtilString.getResourceString(key, args);
	}

	/**
	 * @return the items as a list in words: "A", "A and B", "A, B and C"
	 */
	protected static String list(Collection<String> items) {
		// Copied, so removing the last item below never touches the caller's collection.
		List<String> all = new ArrayList<String>(items);
		if (all.size() < 2) {
			// An empty collection gives "" and a single item gives that item; neither looks up a
			// message.
			return all.isEmpty() ? "" : all.get(0);
		}
		// e.g. [A, B, C] gives text("mi.text.narrative.and", "A, B", "C").
		String last = all.remove(all.size() - 1);
		return text("mi.text.narrative.and", UtilString.join(all, ", "), last);
	}

	/**
	 * @return the sets of a set analysis in words, e.g. "Year 2023 and 2024"
	 */
	protected static String sets(String setDimension, List<String> setEntities, List<String> setDates) {
		List<String> all = new ArrayList<String>(setEntities);
		// Entities come before dates in the combined list. With no set dimension, the list stands
		// alone without the sets message.
		all.addAll(setDates);
		return setDimension == null ? list(all) : text("mi.text.narrative.sets", setDimension, list(all));
	}
}
