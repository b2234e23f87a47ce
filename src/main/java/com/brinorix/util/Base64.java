/*
 * Converts text to and from standard padded Base64 by way of its UTF-8 bytes, with the JDK encoder
 * and decoder.
 */
package com.brinorix.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (standard alphabet, with padding) of the UTF-8 bytes of a text.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Encodes the UTF-8 bytes of the text.
	 */
	public static String encodeStringUTF8(String text) {
		// A text of "é" is two UTF-8 bytes and encodes to "w6k=".
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes Base64 text and reads the bytes as UTF-8.
	 * @throws IllegalArgumentException if the text is not valid Base64
	 */
	public static String decodeToUTF8String(String encoded) {
		// The basic decoder rejects line breaks and any character outside the alphabet with
		// IllegalArgumentException.
		return new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
