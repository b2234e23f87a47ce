/*
 * Holds a named binary value and its MIME type in final fields, and can be serialized with them.
 */
package com.brinorix.mi.util;

import java.io.Serializable;

/**
 * A binary value of a report (e.g. an image in a result), with a name and its MIME type.
 */
public class BinaryObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final byte[] data;
	private final String mimeType;

	public BinaryObject(String name, byte[] data, String mimeType) {
		this.name = name;
		this.data = data;
		this.mimeType = mimeType;
	}

	/** The name the value is kept and asked for under */
	public String getUniqueKey() {
		return name;
	}

	/** The bytes of the value */
	public Object getBinaryData() {
		// Returned as Object and not copied: the caller gets the array held here, so changing it
		// changes this value.
		return data;
	}

	public String getMimeType() {
		return mimeType;
	}
}
