/*
 * Streams one item's URL into a temporary file beside its path, reports progress to the listener
 * after each chunk, then renames the file into place, and at the end tells the manager it has
 * finished.
 */
package com.iflytek.commonbizhelper.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one item into a ".tmp" file beside its path and renames it when complete. A cancelled
 * download stops quietly and leaves no file.
 */
public class DownloadRunner implements Runnable {
	private final DownloadItem item;
	private final DownloadListener listener;
	/**
	 * volatile so that a cancel made on another thread is seen by the copy loop.
	 */
	private volatile boolean cancelled;

	public DownloadRunner(DownloadItem item, DownloadListener listener) {
		this.item = item;
		this.listener = listener;
	}

	public DownloadItem getItem() {
		return item;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		File tmp = new File(item.getFilePath() + ".tmp");
		tmp.getParentFile().mkdirs();
		listener.onDownloadStart(item, this);
		// Holds the stage for the failure report: NETWORK while connecting and copying, HTTP for
		// an answer other than 200, and FILE once only the rename is left.
		int error = DownloadErrorCode.NETWORK;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = DownloadErrorCode.HTTP;
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLengthLong returns -1 when the length is unknown; progress then reports
			// done as the total, for example 8192 of 8192.
			long total = conn.getContentLengthLong(), done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] b = new byte[8192];
				for (int n; !cancelled && (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
					done += n;
					listener.onDownloadProgress(item, done, total > 0 ? total : done, this);
				}
			}
			// After a cancel, nothing is renamed or reported.
			if (!cancelled) {
				error = DownloadErrorCode.FILE;
				if (!tmp.renameTo(new File(item.getFilePath())))
					throw new IOException("rename " + tmp);
				listener.onDownloadComplete(item, this);
			}
		} catch (IOException e) {
			if (!cancelled)
				listener.onDownloadFailed(item, error, this);
		} finally {
			// Deleting the temporary file here removes partial data after a failure or a cancel;
			// after a successful rename the file no longer exists.
			tmp.delete();
			DownloadManager.getInstance().finished(this);
		}
	}
}
