/*
 * Wraps one field's CustomFormatter so that callers can format values without first checking
 * whether the field has a formatter.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.interfaces.CustomFormatter;

/**
 * Formats the values of one report field with the field's custom formatter.
 */
public class DataFormatter
{
	private final CustomFormatter customFormatter;

	/**
	 * @param customFormatter - the field's formatter, with its parameters; null to show values as
	 *        they are
	 */
	public DataFormatter(CustomFormatter customFormatter)
	{
		this.customFormatter = customFormatter;
	}

	public CustomFormatter getCustomFormatter()
	{
		return customFormatter;
	}

	/**
	 * @param value - a value of the field
	 * @param renderType - the output the text is for (2: plain text); the formatters write the
	 *        same text for every output
	 * @return the value as text, null if the value is null or the formatter does not show values
	 *         of its kind
	 */
	public String formatValue(Object value, int renderType)
	{
		// A null value and a missing formatter both give null rather than an empty string, so
		// callers must tell null apart from formatted text.
		if (value == null || customFormatter == null) {
			return null;
		}
		return customFormatter.render(value);
	}
}
