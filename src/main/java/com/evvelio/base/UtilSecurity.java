package com.evvelio.base;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checksum and hash helpers.
 */
public class UtilSecurity {

	/**
	 * @return the CRC32 of data as 8 upper-case hex digits (Def.CRC32_PATTERN)
	 */
	public static String getCrc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return String.format("%08X", crc.getValue());
	}

	/**
	 * @return the HMAC-SHA256 of text keyed with key, as lower-case hex
	 */
	public static String hmacHashSha256(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			Tracer.D(e);
			return null;
		}
	}
}
