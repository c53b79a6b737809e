/*
 * Builds a user_favorite_qry request for one works id and an int type; the answer's isStored reads
 * the stored flag.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;

public class FavoriteQueryRequest extends HttpRequest {
	public FavoriteQueryRequest(HttpListener listener, String worksId, int type) {
		super(listener, "user_favorite_qry", User_favorite_qryResult.class);
		put("works_id", worksId);
		put("type", type);
	}
}
