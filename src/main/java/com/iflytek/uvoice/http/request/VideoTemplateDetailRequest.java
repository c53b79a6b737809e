/*
 * Builds a video_template_detail request for one template id; CacheHelper keeps its
 * Video_template_detailResult answers per id on disk.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

public class VideoTemplateDetailRequest extends HttpRequest {
	public VideoTemplateDetailRequest(HttpListener listener, String id) {
		super(listener, "video_template_detail", Video_template_detailResult.class);
		put("id", id);
	}
}
