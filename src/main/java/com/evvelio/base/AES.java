package com.evvelio.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers.
 */
public class AES {

	/**
	 * Generates a 128-bit AES key from a password (the first 16 bytes of its SHA-256 digest).
	 *
	 * @param password the password
	 * @return the secret key
	 */
	public static SecretKeySpec genSecretKey(String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
