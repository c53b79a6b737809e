/*
 * Codes for why a download failed, with the Chinese text shown for each; any other code, 0
 * included, reads as unknown.
 */
package com.iflytek.commonbizhelper.download;

public class DownloadErrorCode {
	public static final int NETWORK = 1;
	public static final int HTTP = 2;
	public static final int FILE = 3;

	public static String getDescription(int code) {
		switch (code) {
		case NETWORK:
			return "网络错误";
		case HTTP:
			return "服务器错误";
		case FILE:
			return "文件写入失败";
		default:
			return "未知错误";
		}
	}
}
