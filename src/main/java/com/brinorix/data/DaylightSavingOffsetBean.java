/*
 * Holds one offset period of a time zone, with getters only; the zone code and period start form
 * the key, so one zone has one row per start time.
 */
package com.brinorix.data;

import java.math.BigDecimal;

/**
 * One row of the DaylightSavingOffset table: the local offset of a time zone code from one GMT
 * time (yyyyMMddHHmmss) to another. The key is TimezoneCode and StartGMTDateTime.
 */
public class DaylightSavingOffsetBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String timezoneCode;
	/**
	 * As a 14-digit yyyyMMddHHmmss number, numeric order matches time order because the digits run
	 * from year down to second.
	 */
	private BigDecimal startGMTDateTime;
	private BigDecimal endGMTDateTime;
	private Integer localOffset;

	public DaylightSavingOffsetBean(String timezoneCode, BigDecimal startGMTDateTime,
			BigDecimal endGMTDateTime, Integer localOffset) {
		this.timezoneCode = timezoneCode;
		this.startGMTDateTime = startGMTDateTime;
		this.endGMTDateTime = endGMTDateTime;
		this.localOffset = localOffset;
	}

	public String getTimezoneCode() {
		return timezoneCode;
	}

	public BigDecimal getStartGMTDateTime() {
		return startGMTDateTime;
	}

	public BigDecimal getEndGMTDateTime() {
		return endGMTDateTime;
	}

	public Integer getLocalOffset() {
		return localOffset;
	}

	public Object getPrimaryKey() {
		// The end of the period and the offset are not in the key; the start is written with
		// BigDecimal.toString.
		return joinKey(timezoneCode, startGMTDateTime);
	}
}
