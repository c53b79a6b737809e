/*
 * Builds a works_qry request for one works id; CacheHelper.getWorksResult reads back the
 * WorksQryResult type it answers with.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;

public class WorksInfoRequest extends HttpRequest {
	public WorksInfoRequest(HttpListener listener, String worksId) {
		super(listener, "works_qry", WorksQryResult.class);
		put("works_id", worksId);
	}
}
