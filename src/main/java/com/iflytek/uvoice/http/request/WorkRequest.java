package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;

/**
 * Asks the server for a works by its id. The works page only holds and cancels it.
 */
public class WorkRequest extends HttpRequest {
	public WorkRequest(HttpListener listener, String worksId) {
		super(listener, "works_qry", WorksQryResult.class);
		put("works_id", worksId);
	}
}
