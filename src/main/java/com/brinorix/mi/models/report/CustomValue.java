/*
 * A pick-list entry whose three values are fixed in the constructor and never change.
 */
package com.brinorix.mi.models.report;

import java.io.Serializable;

/**
 * An entry of a pick list: the value sent back, the label shown, and whether it is a separator
 * (a heading between groups that cannot be picked). As JSON it is {"value", "label", "separator"}.
 */
public class CustomValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final String label;
	/**
	 * True for a heading row; its value and label are still kept as given.
	 */
	private final boolean separator;

	/**
	 * The usual case: an entry that can be picked, with separator false.
	 */
	public CustomValue(String value, String label) {
		this(value, label, false);
	}

	public CustomValue(String value, String label, boolean separator) {
		this.value = value;
		this.label = label;
		this.separator = separator;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSeparator() {
		return separator;
	}
}
