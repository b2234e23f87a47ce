/*
 * Argument checks that throw IllegalArgumentException for a missing value.
 */
package com.brinorix.util;

/**
 * Checks of the arguments a method is given.
 */
public final class Validate {

	private Validate() {
	}

	/**
	 * @throws IllegalArgumentException with the message when the object is null
	 */
	public static void notNull(Object object, String message) {
		// The caller's message is used as is, so it should name the argument.
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
