/*
 * The ring_h5url_get answer for RingH5UrlRequest: a single url.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.net.http.HttpResult;

public class RingH5UrlGetResult extends HttpResult {
	public String url;
}
