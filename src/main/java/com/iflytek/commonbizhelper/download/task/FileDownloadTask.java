/*
 * A download item built from an id, a URL, a file name and a folder.
 */
package com.iflytek.commonbizhelper.download.task;

import com.iflytek.commonbizhelper.download.DownloadItem;

public class FileDownloadTask implements DownloadItem {
	private final String id, url, filePath;

	public FileDownloadTask(String id, String url, String fileName, String dir) {
		this.id = id;
		this.url = url;
		// The path is plain concatenation, so dir must end with a separator, as PathManager's
		// folders do: "/x/audio/" and "a.mp3" give "/x/audio/a.mp3".
		this.filePath = dir + fileName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
}
