/*
 * Reports one download's start, the progress after each chunk, and its completion or failure, and
 * passes the runner so a listener can cancel it.
 */
package com.iflytek.commonbizhelper.download;

/**
 * Called on the download's own thread.
 */
public interface DownloadListener {
	void onDownloadStart(DownloadItem item, DownloadRunner runner);

	void onDownloadProgress(DownloadItem item, long complete, long total, DownloadRunner runner);

	void onDownloadComplete(DownloadItem item, DownloadRunner runner);

	void onDownloadFailed(DownloadItem item, int errorCode, DownloadRunner runner);
}
