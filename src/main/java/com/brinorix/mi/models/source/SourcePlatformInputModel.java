/*
 * Immutable key/value pair for one parameter input. Both fields are set once in the constructor.
 * CreateSimpleSourceModel finds the value by comparing the key.
 */
package com.brinorix.mi.models.source;

import java.io.Serializable;

/**
 * One input a user gave for a new data source: the unique key of the platform's parameter and the
 * value entered (a String, or a Boolean for a choice).
 */
public class SourcePlatformInputModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uniqueKey;
	private final Object value;

	public SourcePlatformInputModel(String uniqueKey, Object value) {
		this.uniqueKey = uniqueKey;
		this.value = value;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public Object getValue() {
		return value;
	}
}
