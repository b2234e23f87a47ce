/*
 * Parses the value as a BigDecimal and formats it with a DecimalFormat that is built afresh on
 * each call from the formatter's parameters. getDecimalPlaces and getRoundingMode feed that
 * format, so a subclass can change them by overriding.
 */
package com.brinorix.mi.custom.format;

import com.brinorix.mi.interfaces.CustomFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * The formatter of numbers, and the default formatter of numeric fields. Its parameters:
 * DECIMALPLACES, the number of decimal places shown (2 when not set); PREFIX and SUFFIX, text put
 * before and after the number; THOUSANDSEPARATOR, "false" to show no thousands separator.
 */
public class NumericFormatter extends CustomFormatter
{
	/**
	 * @return the number of decimal places shown
	 */
	public int getDecimalPlaces()
	{
		Object places = getParameterValue("DECIMALPLACES");
		try {
			// A value with spaces around it is trimmed. Text that is not a whole number, such as
			// 2.5, falls back to 2 below.
			return places == null ? 2 : Integer.parseInt(places.toString().trim());
		} catch (NumberFormatException e) {
			return 2;
		}
	}

	/**
	 * @return how a number is rounded to the decimal places shown: half up, as a BigDecimal
	 *         rounding constant
	 */
	@SuppressWarnings("deprecation")
	public int getRoundingMode()
	{
		// render turns this int constant into a RoundingMode. Because the number is parsed
		// exactly, 2.345 with two places shows as 2.35.
		return BigDecimal.ROUND_HALF_UP;
	}

	/**
	 * Shows a number, or text that holds one, with the decimal places, prefix, suffix and
	 * separator of the parameters.
	 */
	public String render(Object value)
	{
		BigDecimal number;
		try {
			// The value's text is parsed, so both numbers and numeric text work. Text that is not
			// a number gives null instead of an exception.
			number = new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
		DecimalFormat format = new DecimalFormat();
		format.setMinimumFractionDigits(getDecimalPlaces());
		format.setMaximumFractionDigits(getDecimalPlaces());
		format.setRoundingMode(RoundingMode.valueOf(getRoundingMode()));
		format.setGroupingUsed(!"false".equals(getParameterValue("THOUSANDSEPARATOR")));
		Object prefix = getParameterValue("PREFIX");
		Object suffix = getParameterValue("SUFFIX");
		if (prefix != null) {
			format.setPositivePrefix(prefix.toString());
			// A negative number keeps its sign after the prefix: with PREFIX $ and the default
			// settings, -1234.5 shows as $-1,234.50.
			format.setNegativePrefix(prefix + "-");
		}
		if (suffix != null) {
			format.setPositiveSuffix(suffix.toString());
			format.setNegativeSuffix(suffix.toString());
		}
		return format.format(number);
	}
}
