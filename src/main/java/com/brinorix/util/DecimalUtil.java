/*
 * Provides a BigDecimal division that returns zero instead of throwing when the divisor is zero.
 */
package com.brinorix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on BigDecimal values.
 */
public final class DecimalUtil {

	private DecimalUtil() {
	}

	/**
	 * Divides one number by another.
	 *
	 * @param dividend - the number divided
	 * @param divisor - the number it is divided by
	 * @param scale - the decimal places of the result
	 * @param roundingMode - how the last place is rounded
	 * @return the quotient, zero when the divisor is zero
	 */
	public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor, int scale, RoundingMode roundingMode) {
		// signum also catches zeros with a scale, such as 0.00, which equals would miss. divide(5,
		// 0, 2, HALF_UP) returns 0.00, while divide(10, 3, 2, HALF_UP) returns 3.33.
		if (divisor.signum() == 0) {
			return BigDecimal.ZERO.setScale(scale);
		}
		return dividend.divide(divisor, scale, roundingMode);
	}
}
