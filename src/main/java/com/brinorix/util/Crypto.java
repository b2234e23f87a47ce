/*
 * Encrypts a text into a self-contained Base64 string and reverses it with the same key text. Each
 * encryption draws a fresh random IV and stores it as the first 16 bytes of the output, and
 * decryption reads it back from there. Both directions derive the AES key the same way, in
 * secretKey.
 */
package com.brinorix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of short texts such as stored passwords: AES in CBC mode with a 256-bit key
 * made from the SHA-256 digest of the key text. The random IV is put in front of the cipher bytes
 * and the whole is written as Base64 text.
 */
public class Crypto {

	/**
	 * CBC with PKCS5 padding: the cipher bytes are always a whole number of 16-byte blocks.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The AES block size, which is also the length CBC needs for its IV.
	 */
	private static final int IV_LENGTH = 16;
	/**
	 * One shared generator for all IVs.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private Crypto() {
	}

	/**
	 * Encrypts a text
	 * 
	 * @param key		The key text
	 * @param plain		The text to encrypt, null gives null
	 * @return	Base64 of IV followed by the cipher bytes
	 */
	public static String encryptToString(String key, String plain) throws Exception {
		if (plain == null) {
			return null;
		}
		byte[] iv = new byte[IV_LENGTH];
		// A new IV per call means the same text and key give a different result each time.
		RANDOM.nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		// Padding always adds at least one byte: a 5-byte text gives 16 cipher bytes, a 16-byte
		// text gives 32.
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

		// A 5-byte text thus gives 16 + 16 = 32 bytes, which Base64 writes as 44 characters.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * Decrypts a text made by encryptToString with the same key
	 * 
	 * @param key			The key text
	 * @param cipherText	The Base64 text, null gives null
	 * @return	The plain text
	 * @throws Exception	If the text is not valid for this key
	 */
	public static String decryptFromString(String key, String cipherText) throws Exception {
		if (cipherText == null) {
			return null;
		}
		// Surrounding whitespace is trimmed; other characters outside Base64 make the decoder
		// throw IllegalArgumentException.
		byte[] in = Base64.getDecoder().decode(cipherText.trim());
		// At least one cipher block must follow the IV; 16 bytes or fewer cannot hold one.
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("Encrypted text is too short");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is read back from the first 16 bytes, where encryptToString put it.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOf(in, IV_LENGTH)));
		// A wrong key or altered text usually fails the padding check here and throws.
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// SHA-256 gives 32 bytes whatever the length of the key text, so the key is always
		// AES-256.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
