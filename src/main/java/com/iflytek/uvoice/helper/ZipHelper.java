/*
 * Extracts every entry of a zip file below a target folder, creating the folders it needs, and
 * fails when the archive yields no entries.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.base.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
	/**
	 * Extracts the zip into the folder. A file that is no zip fails with an IOException.
	 */
	public static void unzip(String zipFile, String dir) throws IOException {
		File root = new File(dir);
		int count = 0;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			// count tallies every entry, directories included, so a zip holding only folders still
			// passes the check below.
			for (ZipEntry e; (e = in.getNextEntry()) != null; count++) {
				File f = new File(root, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parents are made here as well, because a zip need not list directory entries
				// before its files.
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					FileUtil.copy(in, out);
				}
			}
		}
		if (count == 0)
			throw new IOException("not a zip: " + zipFile);
	}
}
