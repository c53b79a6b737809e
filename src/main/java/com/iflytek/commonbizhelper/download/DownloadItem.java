/*
 * Describes one download: an id, the source URL and the file path where the data ends up.
 */
package com.iflytek.commonbizhelper.download;

public interface DownloadItem {
	String getId();

	String getUrl();

	String getFilePath();
}
