/*
 * Gives a method a holder it fills with a String, which the caller reads with get after the call.
 */
package com.brinorix.util;

/**
 * A String a method fills in for its caller, as an out parameter.
 */
public class StringHolder {

	private String value;

	public StringHolder() {
	}

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
	}
}
