/*
 * Tests DaylightSavingOffsetManager with periods whose start and end are fourteen-digit GMT
 * date-time numbers held as BigDecimal. The single select matches code, start and end, while
 * update and delete find a row by code and start. Lists for one code and for all codes come back
 * in time order.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.DaylightSavingOffsetBean;

/**
 * DaylightSavingOffsetManager keeps the offset periods of time zone codes: insert, select by
 * (code, start, end), lists per code and for all codes in time order, update and delete by (code,
 * start).
 */
public class DaylightSavingOffsetManagerTest extends DatabaseTestCase {

	private final DaylightSavingOffsetManager manager = new DaylightSavingOffsetManager();

	/**
	 * Builds a period from number strings; a null end stays null, as the list and delete calls
	 * pass only code and start.
	 */
	private static DaylightSavingOffsetBean period(String code, String start, String end, Integer offset) {
		return new DaylightSavingOffsetBean(code, new BigDecimal(start), end == null ? null : new BigDecimal(end), offset);
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertDaylightSavingOffset(action, period("AEST", "20141005160000", "20150404160000", 660));

		DaylightSavingOffsetBean read = manager.selectDaylightSavingOffset(action, period("AEST", "20141005160000", "20150404160000", null));
		assertEquals(new BigDecimal("20150404160000"), read.getEndGMTDateTime());
		assertEquals(Integer.valueOf(660), read.getLocalOffset());
		assertEquals(0, read.getEBChangeStat());

		// The update finds the row by code and start, so it can change the end as well as the
		// offset.
		assertEquals(1, manager.updateDaylightSavingOffset(action, period("AEST", "20141005160000", "20150405160000", 600)));
		// the single select matches the end time too
		assertNull(manager.selectDaylightSavingOffset(action, period("AEST", "20141005160000", "20150404160000", null)));
		read = manager.selectDaylightSavingOffset(action, period("AEST", "20141005160000", "20150405160000", null));
		assertEquals(Integer.valueOf(600), read.getLocalOffset());

		// delete ignores the end time
		assertEquals(1, manager.deleteDaylightSavingOffset(action, period("AEST", "20141005160000", "1", null)));
		// The list lookup is by code; the same start of 0 later returns both NZST periods, and
		// here AEST has none left.
		assertEquals(0, manager.selectDaylightSavingOffsets(action, period("AEST", "0", null, null)).size());
		assertEquals(0, manager.updateDaylightSavingOffset(action, period("AEST", "20141005160000", "20150405160000", 600)));
		assertEquals(0, manager.deleteDaylightSavingOffset(action, period("AEST", "20141005160000", null, null)));
	}

	@Test
	public void listsAreInTimeOrderPerCode() throws Exception {
		manager.insertDaylightSavingOffset(action, period("NZST", "20150927140000", "20160402140000", 780));
		// The later NZST period goes in first, so the list must sort by start rather than keep
		// insertion order.
		manager.insertDaylightSavingOffset(action, period("NZST", "20140927140000", "20150404140000", 780));
		manager.insertDaylightSavingOffset(action, period("CET", "20140330010000", "20141026010000", 120));

		ArrayList<?> nz = manager.selectDaylightSavingOffsets(action, period("NZST", "0", null, null));
		assertEquals(2, nz.size());
		assertEquals(new BigDecimal("20140927140000"), ((DaylightSavingOffsetBean) nz.get(0)).getStartGMTDateTime());
		assertEquals(new BigDecimal("20150927140000"), ((DaylightSavingOffsetBean) nz.get(1)).getStartGMTDateTime());

		// CET comes first and the 2015 NZST period last, so the full list is ordered by code and
		// then by start.
		ArrayList<?> all = manager.getAllDaylightSavingOffsets(action);
		assertEquals(3, all.size());
		assertEquals("CET", ((DaylightSavingOffsetBean) all.get(0)).getTimezoneCode());
		assertEquals(new BigDecimal("20150927140000"), ((DaylightSavingOffsetBean) all.get(2)).getStartGMTDateTime());
	}
}
