/*
 * Carries one series' trend as ready-made text: the first and last period and value, the unsigned
 * change, and the measure and entity names. Only the direction is kept as an enum, and
 * isOfInterest is true unless that direction is FLAT. For example, the series 300, 340, 410, 390
 * is UP with change 90.
 */
package com.brinorix.discovery.narrative.generator;

/**
 * How one series of a chart moved over time: its first and last value, with their periods, and
 * the change between them. Values and change arrive formatted; the change is its size, its
 * direction is the trend.
 */
public class NarrativeTrendDetailData {

	public enum Trend {
		UP,
		DOWN,
		FLAT
	}

	/**
	 * Holds the trend. Its getter names it as the detail's information.
	 */
	private final Trend infoVariable;
	private final String metric;
	private final String entity;
	private final String fromPeriod;
	private final String fromValue;
	private final String toPeriod;
	private final String toValue;
	private final String change;

	/**
	 * @param trend - the direction from the first value to the last
	 * @param metric - the measure's name
	 * @param entity - the series' name, null when the chart has a single series
	 */
	public NarrativeTrendDetailData(Trend trend, String metric, String entity, String fromPeriod,
			String fromValue, String toPeriod, String toValue, String change) {
		this.infoVariable = trend;
		this.metric = metric;
		this.entity = entity;
		this.fromPeriod = fromPeriod;
		this.fromValue = fromValue;
		this.toPeriod = toPeriod;
		this.toValue = toValue;
		this.change = change;
	}

	/**
	 * @return true when the series rose or fell
	 */
	public boolean isOfInterest() {
		// Level series are not of interest, even when their values in between rose or fell.
		return infoVariable != Trend.FLAT;
	}

	/**
	 * @return the trend: the information this detail gives
	 */
	public Trend getInfoVariable() {
		return infoVariable;
	}

	public String getMetric() {
		return metric;
	}

	public String getEntity() {
		return entity;
	}

	public String getFromPeriod() {
		return fromPeriod;
	}

	public String getFromValue() {
		return fromValue;
	}

	public String getToPeriod() {
		return toPeriod;
	}

	public String getToValue() {
		return toValue;
	}

	public String getChange() {
		return change;
	}
}
