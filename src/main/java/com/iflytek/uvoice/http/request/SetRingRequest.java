/*
 * Builds a ring_h5url_gen request for one works id; its RingH5UrlGenResult result carries a gen_id
 * back.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;

public class SetRingRequest extends HttpRequest {
	public SetRingRequest(HttpListener listener, String worksId) {
		super(listener, "ring_h5url_gen", RingH5UrlGenResult.class);
		put("works_id", worksId);
	}
}
