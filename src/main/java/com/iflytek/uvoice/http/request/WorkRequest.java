package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.net.http.HttpResult;

/**
 * A request for a works: the works page only holds and cancels one, and nothing here starts one.
 */
public abstract class WorkRequest extends HttpRequest {
	protected WorkRequest(HttpListener listener, String command, Class<? extends HttpResult> resultClass) {
		super(listener, command, resultClass);
	}
}
