/*
 * Static helpers for Integer values that may be null or unparsable text.
 */
package com.brinorix.util;

/**
 * Integer helpers.
 */
public final class UtilInteger {

	private UtilInteger() {
	}

	/**
	 * True for a null value and for zero, which the SQL helpers write for a null.
	 */
	public static boolean isNullOrZero(Integer value) {
		// Zero counts as empty here, so a real zero cannot be told apart from null.
		return value == null || value.intValue() == 0;
	}

	/**
	 * Parses a decimal integer (surrounding blanks ignored); a null, empty or unparsable text gives
	 * the default value.
	 */
	public static Integer TryParse(String value, Integer defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding blanks are trimmed, so " 12 " gives 12, while "12.0", an empty string or
			// "3000000000" (beyond int range) give the default.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
