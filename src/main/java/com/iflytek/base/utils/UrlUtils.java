package com.iflytek.base.utils;

public class UrlUtils {
	/**
	 * The last path segment of the URL, made safe for a file name; "" for no URL.
	 */
	public static String toFileName(String url) {
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
