package com.iflytek.base.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DigestUtil {
	/**
	 * The MD5 of the text as 32 lower-case hex digits.
	 */
	public static String digest(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
