package com.iflytek.commonbizhelper;

public class TextHelper {
	public static String removeMatches(String text, String regex) {
		return text == null ? null : text.replaceAll(regex, "");
	}

	/**
	 * Runs of white space become one space, and the ends are trimmed.
	 */
	public static String normalize(String text) {
		return text == null ? null : text.replaceAll("\\s+", " ").trim();
	}
}
