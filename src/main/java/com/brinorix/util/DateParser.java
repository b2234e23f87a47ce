/*
 * Turns date text into a java.util.Date. It tries three fixed numeric patterns and then the
 * locale's four date styles, and returns the result of the first form that reads the whole trimmed
 * text.
 */
package com.brinorix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads dates written as text, such as the dates of a licence.
 */
public final class DateParser {

	/** Locale-free forms tried first, longest first. */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd" };

	private DateParser() {
	}

	/**
	 * Parses text written as yyyy-MM-dd (with or without a time), yyyyMMdd, or in one of the date
	 * styles of the locale (full, long, medium, short, e.g. "March 5, 2021" or "05-Mar-2021" for
	 * Locale.ENGLISH). The whole text must be read.
	 *
	 * @throws ParseException when the text is null or no form reads it
	 */
	public static java.util.Date toUtilDate(String text, Locale locale) throws ParseException {
		if (text == null) {
			throw new ParseException("No date", 0);
		}
		String value = text.trim();
		for (String pattern : PATTERNS) {
			// A new SimpleDateFormat is made on each attempt, so no formatter state is shared
			// between calls or threads.
			java.util.Date date = parse(new SimpleDateFormat(pattern, Locale.ENGLISH), value);
			if (date != null) {
				return date;
			}
		}
		for (int style : new int[] { DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT }) {
			java.util.Date date = parse(DateFormat.getDateInstance(style, locale), value);
			if (date != null) {
				return date;
			}
		}
		throw new ParseException("Unparseable date: \"" + text + "\"", 0);
	}

	private static java.util.Date parse(DateFormat format, String value) {
		// Non-lenient parsing makes "2021-02-30" fail instead of rolling over into March.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		java.util.Date date = format.parse(value, position);
		// A form that reads only a prefix counts as a failure. For example, "yyyy-MM-dd" on
		// "2021-03-05 x" stops at index 10 of 12 and returns null, so the next form is tried; a
		// failed parse leaves the index at 0.
		return (position.getIndex() == value.length()) ? date : null;
	}
}
