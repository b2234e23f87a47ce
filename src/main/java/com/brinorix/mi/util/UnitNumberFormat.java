/*
 * Divides a double by 1000 until its rounded value is below 1000 or the T suffix is reached,
 * rounding HALF_UP to the given digits and then dropping trailing zeros.
 */
package com.brinorix.mi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a number shortened with a unit suffix: 950 → "950", 1234 → "1.2K" (one digit),
 * 2500000 → "3M" (no digits); suffixes K, M, B, T.
 */
public class UnitNumberFormat {

	private static final String[] UNITS = { "", "K", "M", "B", "T" };

	private final int digits;

	/**
	 * @param digits the most fraction digits shown
	 */
	public UnitNumberFormat(int digits) {
		this.digits = digits;
	}

	public String format(double n) {
		// NaN and the infinities have no BigDecimal form, so they come back as Double's own text.
		if (Double.isNaN(n) || Double.isInfinite(n)) {
			return String.valueOf(n);
		}
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 stays 0.1.
		BigDecimal value = BigDecimal.valueOf(n);
		BigDecimal thousand = BigDecimal.valueOf(1000);
		int unit = 0;
		BigDecimal rounded = value.setScale(digits, RoundingMode.HALF_UP);
		// Rounding can carry into the next unit (999.96 with one digit is 1000.0 → 1K).
		while (unit < UNITS.length - 1 && rounded.abs().compareTo(thousand) >= 0) {
			// Dividing a BigDecimal by 1000 always terminates, so this is exact; past T the loop
			// stops, so 5e15 prints as 5000T.
			value = value.divide(thousand);
			unit++;
			rounded = value.setScale(digits, RoundingMode.HALF_UP);
		}
		rounded = rounded.stripTrailingZeros();
		// stripTrailingZeros turns 5000 into 5E+3; setScale(0) brings back the plain digits.
		if (rounded.scale() < 0) {
			rounded = rounded.setScale(0);
		}
		return rounded.toPlainString() + UNITS[unit];
	}
}
