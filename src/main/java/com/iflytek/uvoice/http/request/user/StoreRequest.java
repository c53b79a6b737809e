/*
 * Builds a user_store request for a single works id, answered as a CommonResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.domain.result.CommonResult;

public class StoreRequest extends HttpRequest {
	public StoreRequest(HttpListener listener, String worksId) {
		super(listener, "user_store", CommonResult.class);
		put("works_id", worksId);
	}
}
