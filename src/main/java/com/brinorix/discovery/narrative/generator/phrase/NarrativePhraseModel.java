/*
 * Holds one generated phrase. PhraseGenerator.createPhrase fills it with the text, the chart id
 * from the context and the generator's type.
 */
package com.brinorix.discovery.narrative.generator.phrase;

/**
 * One narrative phrase about a chart: its text, the chart and the kind of phrase.
 */
public class NarrativePhraseModel {

	private String narrative;
	/**
	 * Boxed, so it may be null.
	 */
	private Integer chartId;
	private String narrativeType;

	public String getNarrative() {
		return narrative;
	}

	public void setNarrative(String narrative) {
		this.narrative = narrative;
	}

	public Integer getChartId() {
		return chartId;
	}

	public void setChartId(Integer chartId) {
		this.chartId = chartId;
	}

	/**
	 * @return the kind of phrase: DESCRIPTION, RANGE, TOPN, TREND, REASON, ...
	 */
	public String getNarrativeType() {
		return narrativeType;
	}

	public void setNarrativeType(String narrativeType) {
		this.narrativeType = narrativeType;
	}
}
