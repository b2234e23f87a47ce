/*
 * Turns column values from ResultSet.getObject into Integer, BigDecimal, Boolean or String,
 * whatever Java type the driver chose. Each converter tests for the target type first and returns
 * it as is, then tries other Number types, and last parses the value's trimmed text. Text that
 * cannot be parsed throws NumberFormatException from getInteger and getBigDecimal, while
 * getBoolean treats any unknown text as false.
 */
package com.brinorix.util;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Converts column values read with ResultSet.getObject to the types the beans use, whatever
 * numeric type the JDBC driver returns. SQL NULL (a null object) stays null.
 */
public final class ResultSetUtil {

	private ResultSetUtil() {
	}

	/**
	 * Integer value of a numeric (or numeric text) column.
	 */
	public static Integer getInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof Number) {
			// intValue drops any fraction and keeps only the low 32 bits, so BigDecimal 3.9 gives
			// 3 and Long 4294967297 gives 1.
			return Integer.valueOf(((Number) value).intValue());
		}
		if (value instanceof Boolean) {
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		// Text such as "42 " parses to 42, but "3.5" throws NumberFormatException.
		return Integer.valueOf(value.toString().trim());
	}

	/**
	 * BigDecimal value of a numeric (or numeric text) column.
	 */
	public static BigDecimal getBigDecimal(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float) {
			// valueOf uses the double's shortest decimal text, so Double 0.1 gives 0.1 and not its
			// long binary expansion; a Float is widened first, so 0.1f gives 0.10000000149011612.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			// Integer, Long, BigInteger and similar types print their exact decimal value, so
			// parsing that text loses nothing.
			return new BigDecimal(value.toString());
		}
		return new BigDecimal(value.toString().trim());
	}

	/**
	 * Boolean value of a BOOLEAN column or of a flag stored as a number (non-zero is true) or as
	 * text ("1", "Y", "YES", "T", "TRUE", any case, are true).
	 */
	public static Boolean getBoolean(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero value is true, including 0.5 and negative numbers.
			return Boolean.valueOf(((Number) value).doubleValue() != 0);
		}
		String text = value.toString().trim();
		return Boolean.valueOf("1".equals(text) || "Y".equalsIgnoreCase(text) || "YES".equalsIgnoreCase(text)
				|| "T".equalsIgnoreCase(text) || "TRUE".equalsIgnoreCase(text));
	}

	/**
	 * The whole text of a character large object.
	 */
	public static String readChars(Clob clob) throws SQLException {
		// Clob positions start at 1, so this reads from the first character through the last.
		return clob.getSubString(1, (int) clob.length());
	}
}
