/*
 * Holds constants shared across the application; each names a fixed number or date that other code
 * relies on for a meaning such as the application pool id or the primary organisation.
 */
package com.brinorix.util;

import java.math.BigDecimal;

/**
 * Constants shared across the application.
 */
public final class Const {

	/** Integer zero; also the source id of the application database pool. */
	public static final Integer ZERO = Integer.valueOf(0);

	/** Integer one; also the id of the primary organisation. */
	public static final Integer UNO = Integer.valueOf(1);

	/** BigDecimal zero. */
	public static final BigDecimal BDZERO = BigDecimal.ZERO;

	/** End date of records that never end. */
	public static final java.sql.Date HIGH_DATE = java.sql.Date.valueOf("9999-12-31");

	/**
	 * Days of events read for the admin console statistics when the organisation parameter
	 * ADMIN_CONSOLE_STATS_EVENT_TABLE_LIMIT is not set. Matches the default number of days events
	 * stay in the Event table before they are archived (EVENTMAXDAYS).
	 */
	public static final Integer STARTS_EVENT_TABLE_DEFAULT = Integer.valueOf(30);

	/**
	 * Days of events read for the broadcast report when the organisation parameter
	 * REPORT_BROADCAST_EVENT_TABLE_LIMIT is not set (same default as above).
	 */
	public static final Integer BROADCAST_EVENT_TABLE_DEFAULT = Integer.valueOf(30);

	/**
	 * Only static constants; never instantiated.
	 */
	private Const() {
	}
}
