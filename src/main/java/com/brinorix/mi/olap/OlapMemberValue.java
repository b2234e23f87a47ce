/*
 * Immutable carrier for one OLAP member inside the result rows that OlapStandardReportResult
 * builds. Because toString returns the caption, code that prints a row cell shows the caption
 * rather than the unique name. getFlatDataSet can swap the whole value for either string.
 */
package com.brinorix.mi.olap;

import java.io.Serializable;

/**
 * A member of an OLAP dimension as a report value: its unique name (which identifies it), the
 * caption shown for it and its value converted to a Java type (e.g. a date for a day member),
 * null when it has none.
 */
public class OlapMemberValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uniqueName;
	private final String caption;
	private final Object convertedValue;

	public OlapMemberValue(String uniqueName, String caption, Object convertedValue) {
		this.uniqueName = uniqueName;
		this.caption = caption;
		this.convertedValue = convertedValue;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getCaption() {
		return caption;
	}

	public Object getConvertedValue() {
		return convertedValue;
	}

	/** The member as shown: its caption. */
	@Override
	public String toString() {
		return caption;
	}
}
