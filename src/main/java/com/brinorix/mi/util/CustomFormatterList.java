/*
 * Picks a default formatter class name from a value type; the private constructor means it has
 * only static members.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.custom.format.NumericFormatter;

/**
 * The formatters fields get by default.
 */
public class CustomFormatterList
{
	private CustomFormatterList()
	{
	}

	/**
	 * The class name of the formatter a field whose values have the given Java type gets by
	 * default: NumericFormatter for numbers; none for other values, which are shown as they are.
	 *
	 * @param nativeType - the Java type of the values (CustomFormatter.getNativeType)
	 * @return the formatter's class name, null for no formatter
	 */
	public static String getDefaultFormatterName(Class<?> nativeType)
	{
		// isAssignableFrom accepts Integer, Long or BigDecimal but not a primitive such as
		// int.class, which gets null like any type that is not a number; a null type also gives
		// null.
		if (nativeType != null && Number.class.isAssignableFrom(nativeType)) {
			return NumericFormatter.class.getName();
		}
		return null;
	}
}
