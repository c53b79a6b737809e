package com.iflytek.base.util;

import java.util.Locale;

public class NumberFormatUtil {
	/**
	 * Counts of ten thousand and more read as 万 with one decimal, e.g. 12345 gives "1.2万".
	 */
	public static String formatCount(long count) {
		return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1f万", count / 10000.0);
	}
}
