package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;

/**
 * Asks the server for a works by its id (synthesis status). The works page only holds and cancels it.
 */
public class StatusRequest extends HttpRequest {
	public StatusRequest(HttpListener listener, String worksId) {
		super(listener, "works_qry", WorksQryResult.class);
		put("works_id", worksId);
	}
}
