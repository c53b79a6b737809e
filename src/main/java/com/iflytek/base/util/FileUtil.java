/*
 * Static file helpers: null-safe existence checks, one stream copy shared by copyFile and
 * download, and deletion that goes down through folders.
 */
package com.iflytek.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtil {
	public static boolean isDirExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static void copyFile(String src, String dst) throws IOException {
		// Parent folders are made first so FileOutputStream can create dst; an existing file is
		// overwritten.
		new File(dst).getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			copy(in, out);
		}
	}

	/**
	 * Copies until read returns -1; neither stream is closed here, so the callers own both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
	}

	/**
	 * Fetches the URL into the file, replacing it.
	 */
	public static void download(String url, String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
			copy(in, out);
		}
	}

	public static void deleteFile(String path) {
		if (path != null)
			new File(path).delete();
	}

	public static void removeFile(String path) {
		deleteFile(path);
	}

	public static void deleteDir(String path) {
		if (path != null)
			delete(new File(path));
	}

	/**
	 * Depth-first: children go before their folder because File.delete fails on a folder that
	 * still has entries; listFiles returns null for a plain file, which is then deleted directly.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
