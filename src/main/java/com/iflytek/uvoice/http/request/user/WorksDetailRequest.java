/*
 * Builds a user_works_qry_single request for one works id; CacheHelper.getUserWorksResult reads
 * back the User_works_qry_singleResult type it answers with.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

public class WorksDetailRequest extends HttpRequest {
	public WorksDetailRequest(HttpListener listener, String worksId) {
		super(listener, "user_works_qry_single", User_works_qry_singleResult.class);
		put("works_id", worksId);
	}
}
