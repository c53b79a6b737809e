package com.iflytek.net.http;

public interface HttpListener {
	/**
	 * errorCode 0 is a server answer, 1 a network error and 2 a timeout.
	 */
	void onResponse(HttpResult result, int errorCode);
}
