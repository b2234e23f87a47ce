/*
 * Turns a Date into text for one part of it, choosing the pattern from the FORMAT parameter. Any
 * value that is not a Date gives null.
 */
package com.brinorix.mi.custom.format;

import com.brinorix.mi.interfaces.CustomFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows one part of a date, chosen by the FORMAT parameter: YEAR (2024), QUARTER (Q1), MONTH
 * (Mar) or DAY (the day of the month, 5). Without a FORMAT the whole date is shown (05 Mar 2024).
 */
public class DatePartFormatter extends CustomFormatter
{
	public String render(Object value)
	{
		if (!(value instanceof Date)) {
			return null;
		}
		Object part = getParameterValue("FORMAT");
		if ("QUARTER".equals(part)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date) value);
			// Calendar months count from 0, so integer division by 3 maps them to quarters:
			// October is 9, and 9 / 3 + 1 = 4 gives Q4.
			return "Q" + (calendar.get(Calendar.MONTH) / 3 + 1);
		}
		String pattern = "dd MMM yyyy";
		if ("YEAR".equals(part)) {
			pattern = "yyyy";
		} else if ("MONTH".equals(part)) {
			pattern = "MMM";
		} else if ("DAY".equals(part)) {
			pattern = "d";
		}
		// A new SimpleDateFormat is built on each call, so no instance is shared between threads.
		// It uses the default locale and time zone, so month names and the day shown follow the
		// server's settings.
		return new SimpleDateFormat(pattern).format((Date) value);
	}
}
