package com.iflytek.uvoice.create.video;

public class TextReplaceHelper {
	/**
	 * Line breaks and tabs become spaces, which the synth reads as a pause; other text stays.
	 */
	public static String normalize(String text) {
		return text == null ? null : text.replaceAll("[\\r\\n\\t]", " ");
	}
}
