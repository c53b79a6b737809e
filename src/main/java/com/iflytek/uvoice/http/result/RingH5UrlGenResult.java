/*
 * The ring_h5url_gen answer for SetRingRequest, carrying gen_id.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.net.http.HttpResult;

public class RingH5UrlGenResult extends HttpResult {
	public String gen_id;
}
