/*
 * Drops the last extension: "a.tar.gz" gives "a.tar", while ".nomedia" stays whole because its dot
 * is at index 0.
 */
package com.iflytek.base.util;

public class FileNameUtil {
	public static String getNameWithoutExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
