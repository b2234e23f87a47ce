/*
 * Holds a mutable String key and a value of type T; the no-argument constructor leaves both null
 * for the setters to fill.
 */
package com.brinorix.util;

/**
 * A String key with a value of any type.
 */
public class KeyValuePair<T> {

	private String key;
	private T value;

	public KeyValuePair() {
	}

	public KeyValuePair(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
