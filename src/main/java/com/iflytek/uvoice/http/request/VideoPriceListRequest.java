/*
 * Builds a video_price_list request for one template id; the Video_price_listResult answer tells
 * through isFree whether any price is above zero.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;

public class VideoPriceListRequest extends HttpRequest {
	public VideoPriceListRequest(HttpListener listener, String templateId) {
		super(listener, "video_price_list", Video_price_listResult.class);
		put("template_id", templateId);
	}
}
