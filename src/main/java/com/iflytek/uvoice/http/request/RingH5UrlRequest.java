/*
 * Builds a ring_h5url_get request for one gen_id; its result class RingH5UrlGetResult holds a
 * single url field.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;

public class RingH5UrlRequest extends HttpRequest {
	public RingH5UrlRequest(HttpListener listener, String genId) {
		super(listener, "ring_h5url_get", RingH5UrlGetResult.class);
		put("gen_id", genId);
	}
}
