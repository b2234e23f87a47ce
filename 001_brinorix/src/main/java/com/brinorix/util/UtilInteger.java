package com.brinorix.util;

/**
 * Integer helpers.
 */
public final class UtilInteger {

	private UtilInteger() {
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
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
