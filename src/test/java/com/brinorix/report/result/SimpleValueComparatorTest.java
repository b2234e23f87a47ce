/*
 * Unit tests of SimpleValueComparator and SimpleValueMatcher on plain values and on values wrapped
 * in ReportDataValue. A wrapper must act as its raw value, and null must sort after every value
 * and match only null. Numbers and booleans must compare by numeric value whatever their class,
 * and values of unlike types must order as numbers, then dates, then everything else. Clobs
 * compare by content, and OLAP members compare by caption or date but match by unique name.
 */
package com.brinorix.report.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

import com.brinorix.mi.olap.OlapMemberValue;

/**
 * Order and equality of report values: unwrapping, nulls, mixed types, large objects and OLAP
 * members.
 */
public class SimpleValueComparatorTest {

	private final SimpleValueComparator comparator = new SimpleValueComparator();
	private final SimpleValueMatcher matcher = new SimpleValueMatcher();

	/**
	 * Wraps a raw value the way report cells hold it, so the tests show that both classes look
	 * through the wrapper.
	 */
	private static ReportDataValue wrap(Object value) {
		ReportDataValue v = new ReportDataValue();
		v.setRawValue(value);
		return v;
	}

	@Test
	public void nullsSortLastAndMatchOnlyEachOther() {
		// A null against a value gives exactly 1 or -1, not merely a sign, and two nulls give 0
		// whether or not they are wrapped.
		assertEquals(1, comparator.compare(null, 1));
		assertEquals(-1, comparator.compare("a", wrap(null)));
		assertEquals(0, comparator.compare(wrap(null), null));
		assertTrue(matcher.isEqual(null, wrap(null), 0));
		// Null does not match numeric zero, so null is not treated as 0.
		assertFalse(matcher.isEqual(null, 0, 0));
	}

	@Test
	public void mixedNumbersAndBooleansCompareByValue() {
		assertEquals(0, comparator.compare(5, 5.0d));
		assertEquals(0, comparator.compare(new BigDecimal("2.50"), 2.5f));
		assertTrue(comparator.compare(2L, new BigDecimal("10")) < 0);
		// true counts as 1, so it compares equal to 1 and matches 1L, while false does not match
		// 1.
		assertEquals(0, comparator.compare(true, 1));
		assertTrue(matcher.isEqual(wrap(2), 2L, 0));
		assertTrue(matcher.isEqual(1L, true, 0));
		assertFalse(matcher.isEqual(false, 1, 0));
	}

	@Test
	public void unlikeTypesOrderNumbersBeforeDatesBeforeOtherValues() {
		assertTrue(comparator.compare("x", 3) > 0);
		assertTrue(comparator.compare(3, "x") < 0);
		// whatever class holds the number: 1 < 5 < "x" gives 1 < "x"
		assertTrue(comparator.compare(new BigDecimal("1"), "x") < 0);
		assertTrue(comparator.compare(new java.util.Date(0), "x") < 0);
		assertTrue(comparator.compare(new java.util.Date(0), 3) > 0);
		assertFalse(matcher.isEqual("3", 3, 0));
		assertTrue(comparator.compare("abc", "abd") < 0);
	}

	@Test
	public void datesClobsAndMembers() throws Exception {
		// Dates compare and match by instant, not class: java.sql.Date and Timestamp at time 0
		// equal a java.util.Date at time 0.
		assertEquals(0, comparator.compare(new java.sql.Date(0), new java.util.Date(0)));
		assertTrue(matcher.isEqual(new java.sql.Date(0), new java.util.Date(0), 0));
		assertTrue(matcher.isEqual(new java.sql.Timestamp(0), new java.util.Date(0), 0));
		// Clobs compare by their text, so "abc" before "abd" gives exactly -1.
		assertEquals(-1, comparator.compare(new SerialClob("abc".toCharArray()), new SerialClob("abd".toCharArray())));

		OlapMemberValue east = new OlapMemberValue("[Region].[East]", "East", null);
		OlapMemberValue day = new OlapMemberValue("[Time].[2020-01-02]", "2 Jan", new java.util.Date(86400000L));
		// A member with no date orders by its caption ("East" before "West"), and a dated member
		// orders by its date (one day after time 0 is greater). Matching uses the unique name, so
		// a different caption still matches.
		assertTrue(comparator.compare(east, "West") < 0);
		assertTrue(comparator.compare("Zulu", east) > 0);
		assertTrue(comparator.compare(day, new java.util.Date(0)) > 0);
		assertTrue(matcher.isEqual(east, new OlapMemberValue("[Region].[East]", "Other caption", null), 0));
		assertFalse(matcher.isEqual(east, new OlapMemberValue("[Region].[West]", "East", null), 0));
	}
}
