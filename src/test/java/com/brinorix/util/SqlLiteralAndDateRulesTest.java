/*
 * Pins down the SQL literal and date rules that UtilString and i4DateTime apply by checking exact
 * output strings. The checks cover several database types, null inputs, and conversions between
 * yyyyMMddHHmmss numbers, calendars, seconds of day and JDBC timestamps. Most tests need no
 * database. theApplicationPoolGivesHsqldbLiterals starts TestDatabase before checking the
 * one-argument toSQL forms, whose expected literals are HSQLDB's.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.pool.DBType;

/**
 * The rules every manager's SQL rests on: literals per database type (UtilString.toSQL) and the
 * yyyyMMddHHmmss / seconds-of-day conversions of i4DateTime.
 */
public class SqlLiteralAndDateRulesTest {

	@Test
	public void textLiteralsAreQuotedPerDatabaseType() {
		// The single quote is doubled for every type. MySQL and PostgreSQL also double the
		// backslash, PostgreSQL adds the E prefix and SQL Server the N prefix.
		assertEquals("'O''B\\x'", UtilString.toSQL("O'B\\x", DBType.HSQLDB));
		assertEquals("'O''B\\\\x'", UtilString.toSQL("O'B\\x", DBType.MYSQL));
		assertEquals("E'O''B\\\\x'", UtilString.toSQL("O'B\\x", DBType.POSTGRESQL));
		assertEquals("N'O''B\\x'", UtilString.toSQL("O'B\\x", DBType.SQL_SERVER));
		assertEquals("null", UtilString.toSQL((String) null, DBType.ORACLE));
		// Null maps differently per overload: a null Integer gives 0, while null text or a null
		// time gives null.
		assertEquals("0", UtilString.toSQL((Integer) null));
		assertEquals("null", UtilString.toSQL((java.sql.Time) null));
		assertEquals("null", UtilString.toSQL("BIT", (String) null, DBType.HSQLDB, null));
	}

	@Test
	public void dateLiteralsFollowTheDatabaseType() {
		java.sql.Date d = java.sql.Date.valueOf("2014-03-05");
		assertEquals("TO_DATE('2014-03-05', 'YYYY-MM-DD')", UtilString.getSqlDateForDBType(DBType.ORACLE, null, d));
		assertEquals("'20140305'", UtilString.getSqlDateForDBType(DBType.SQL_SERVER, null, d));
		assertEquals("#2014/03/05#", UtilString.getSqlDateForDBType(DBType.ACCESS, null, d));
	}

	@Test
	public void theApplicationPoolGivesHsqldbLiterals() throws Exception {
		TestDatabase.start();
		assertEquals("DATE '2014-03-05'", UtilString.toSQL(java.sql.Date.valueOf("2014-03-05")));
		assertEquals("1", UtilString.toSQL(Boolean.TRUE));
		assertEquals("0", UtilString.toSQL((Boolean) null));
	}

	@Test
	public void i4DateTimeConvertsBetweenItsForms() throws Exception {
		// 20140315093005 reads as 2014-03-15 09:30:05.
		BigDecimal value = new BigDecimal("20140315093005");
		Calendar c = i4DateTime.getAsCalendar(value, "GMT");
		assertEquals(TimeZone.getTimeZone("GMT"), c.getTimeZone());
		assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(value, i4DateTime.getAsYYMMDDhhmmss(c));
		assertEquals(value, new i4DateTime(value, "GMT").getCalDateTime());
		// Seconds of day: 9 × 3600 + 30 × 60 + 5 = 34205. The HHMMSS form 093005 loses its leading
		// zero as the number 93005.
		assertEquals(Integer.valueOf(34205), i4DateTime.getTimeInSeconds(c));
		assertEquals(value, i4DateTime.convertToTimestamp(java.sql.Date.valueOf("2014-03-15"), 34205));
		assertEquals(Integer.valueOf(34205), new i4DateTime(value, "GMT").getCurrentUtilTimeInSeconds());
		assertEquals(Integer.valueOf(93005), new i4DateTime(value, "GMT").getCurrentUtilTimeAsHHMMSS());
		assertEquals("2014-03-15 09:30:05.0", UtilString.getJDBCTimestamp(value));
		// 240000 carries into the next day
		assertEquals(new BigDecimal("20140316000000"), new i4DateTime(new BigDecimal("20140315240000"), "GMT").getCalDateTime());
	}

	@Test
	public void timeZoneCodesMapToJavaZonesInAnyCase() throws Exception {
		assertEquals("GMT", DSTCache.getJavaTimeZoneID("GMT"));
		assertEquals("Australia/Sydney", DSTCache.getJavaTimeZoneID("AUSTRALIA/SYDNEY"));
		assertNull(DSTCache.getJavaTimeZoneID("NOWHERE"));
		assertNull(DSTCache.getJavaTimeZoneID(null));
		// the same wall-clock value read in another zone is another instant
		long gmt = i4DateTime.getAsCalendar(new BigDecimal("20140115120000"), "GMT").getTimeInMillis();
		long sydney = i4DateTime.getAsCalendar(new BigDecimal("20140115120000"), "AUSTRALIA/SYDNEY").getTimeInMillis();
		// In January Sydney is on daylight time at UTC+11, so noon there comes 11 hours before
		// noon GMT.
		assertEquals(11 * 3600 * 1000L, gmt - sydney);
	}

	@Test
	public void dayAndMonthCountsCrossYearEnds() {
		Calendar one = new GregorianCalendar(2013, Calendar.DECEMBER, 30);
		Calendar two = new GregorianCalendar(2014, Calendar.JANUARY, 2);
		// 30 December to 2 January is 3 days, and swapping the arguments flips the sign.
		assertEquals(3, i4DateTime.daysBetween(one, two));
		assertEquals(-3, i4DateTime.daysBetween(two, one));
		// A single day that crosses a month boundary already counts as 1 month.
		assertEquals(1, i4DateTime.monthsBetween(java.sql.Date.valueOf("2013-12-31"), java.sql.Date.valueOf("2014-01-01")));
	}
}
