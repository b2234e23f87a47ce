/*
 * Serves as the base for field value formatters. A subclass turns a value into text in render,
 * reading its settings from a per-instance parameter map that callers fill through
 * setParameterValue before rendering. getNativeType needs no instance and maps a converted data
 * type code to the Java class its values are handled as.
 */
package com.brinorix.mi.interfaces;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A formatter of the values of a report field. A field template or report field names the class
 * of its formatter in CustomDataType; the formatter's parameters are its ReportFieldParameter
 * rows.
 */
public abstract class CustomFormatter
{
	/** ParameterKey -> ParameterValue */
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	/**
	 * @param key - a parameter's key, e.g. DECIMALPLACES
	 * @return its value, null if it is not set
	 */
	public Object getParameterValue(String key)
	{
		return parameters.get(key);
	}

	public void setParameterValue(String key, Object value)
	{
		// A second call with the same key replaces the value. A null value is stored as well, and
		// getParameterValue then returns null just as for an unset key.
		parameters.put(key, value);
	}

	/**
	 * Shows a value as text.
	 *
	 * @param value - a value of the field
	 * @return the text, null if this formatter does not show values of its kind
	 */
	public abstract String render(Object value);

	/**
	 * The Java type that values of a converted data type are handled as: String for TEXT (and
	 * for a null or unknown type), BigDecimal for NUMERIC, Long for INTEGER and SHORT,
	 * java.sql.Date for DATE, Timestamp for TIMESTAMP, Time for TIME, Boolean for BOOLEAN.
	 *
	 * @param dataType - a converted data type, e.g. a template's ConvertedDataType
	 * @return the Java type of its values
	 */
	public static Class<?> getNativeType(String dataType)
	{
		// Codes are matched exactly and case-sensitively, so "numeric" or any unknown code falls
		// through to String.
		if ("NUMERIC".equals(dataType)) {
			return BigDecimal.class;
		}
		if ("INTEGER".equals(dataType) || "SHORT".equals(dataType)) {
			return Long.class;
		}
		if ("DATE".equals(dataType)) {
			return Date.class;
		}
		if ("TIMESTAMP".equals(dataType)) {
			return Timestamp.class;
		}
		if ("TIME".equals(dataType)) {
			return Time.class;
		}
		if ("BOOLEAN".equals(dataType)) {
			return Boolean.class;
		}
		return String.class;
	}
}
