/*
 * Builds a user_unstore request whose works_ids go as one JSONArray, so several works are unstored
 * in a single call.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.domain.result.CommonResult;

import java.util.ArrayList;
import org.json.JSONArray;

public class UnstoreRequest extends HttpRequest {
	public UnstoreRequest(HttpListener listener, ArrayList<String> worksIds) {
		super(listener, "user_unstore", CommonResult.class);
		put("works_ids", new JSONArray(worksIds));
	}
}
