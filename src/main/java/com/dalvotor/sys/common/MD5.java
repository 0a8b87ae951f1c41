/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits; a null input is
 * hashed as the empty string.
 */
package com.dalvotor.sys.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 digest (passwords are sent and stored this way).
 */
public class MD5 {

	public static String getMD5(String val) {
		if (val == null)
			val = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(val.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in 0–255, so a byte of -1 prints as "ff" and
				// every byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return val;
		} catch (java.io.UnsupportedEncodingException e) {
			return val;
		}
	}
}
