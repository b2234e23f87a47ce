package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.DaylightSavingOffsetBean;
import com.brinorix.util.DBAction;

/**
 * DaylightSavingOffsetManager keeps the offset periods of time zone codes: insert, select by
 * (code, start, end), lists per code and for all codes in time order, update and delete by (code,
 * start).
 */
public class DaylightSavingOffsetManagerTest {

	private final DaylightSavingOffsetManager manager = new DaylightSavingOffsetManager();
	private DBAction dba;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.start();
	}

	@Before
	public void open() throws Exception {
		dba = new DBAction();
	}

	@After
	public void close() throws Exception {
		dba.disconnect();
	}

	private static DaylightSavingOffsetBean period(String code, String start, String end, Integer offset) {
		return new DaylightSavingOffsetBean(code, new BigDecimal(start), end == null ? null : new BigDecimal(end), offset);
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150404160000", 660));

		DaylightSavingOffsetBean read = manager.selectDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150404160000", null));
		assertEquals(new BigDecimal("20150404160000"), read.getEndGMTDateTime());
		assertEquals(Integer.valueOf(660), read.getLocalOffset());
		assertEquals(0, read.getEBChangeStat());

		assertEquals(1, manager.updateDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150405160000", 600)));
		// the single select matches the end time too
		assertNull(manager.selectDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150404160000", null)));
		read = manager.selectDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150405160000", null));
		assertEquals(Integer.valueOf(600), read.getLocalOffset());

		// delete ignores the end time
		assertEquals(1, manager.deleteDaylightSavingOffset(dba, period("AEST", "20141005160000", "1", null)));
		assertEquals(0, manager.selectDaylightSavingOffsets(dba, period("AEST", "0", null, null)).size());
		assertEquals(0, manager.updateDaylightSavingOffset(dba, period("AEST", "20141005160000", "20150405160000", 600)));
		assertEquals(0, manager.deleteDaylightSavingOffset(dba, period("AEST", "20141005160000", null, null)));
	}

	@Test
	public void listsAreInTimeOrderPerCode() throws Exception {
		manager.insertDaylightSavingOffset(dba, period("NZST", "20150927140000", "20160402140000", 780));
		manager.insertDaylightSavingOffset(dba, period("NZST", "20140927140000", "20150404140000", 780));
		manager.insertDaylightSavingOffset(dba, period("CET", "20140330010000", "20141026010000", 120));

		ArrayList<?> nz = manager.selectDaylightSavingOffsets(dba, period("NZST", "0", null, null));
		assertEquals(2, nz.size());
		assertEquals(new BigDecimal("20140927140000"), ((DaylightSavingOffsetBean) nz.get(0)).getStartGMTDateTime());
		assertEquals(new BigDecimal("20150927140000"), ((DaylightSavingOffsetBean) nz.get(1)).getStartGMTDateTime());

		ArrayList<?> all = manager.getAllDaylightSavingOffsets(dba);
		assertEquals(3, all.size());
		assertEquals("CET", ((DaylightSavingOffsetBean) all.get(0)).getTimezoneCode());
		assertEquals(new BigDecimal("20150927140000"), ((DaylightSavingOffsetBean) all.get(2)).getStartGMTDateTime());
	}
}
