package com.iflytek.uvoice.http.request.pay;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * Publishes an uploaded video of a template as a works, with its order.
 */
public class PayOrderGenRequest extends HttpRequest {
	public PayOrderGenRequest(HttpListener listener, String templateId, String videoUrl) {
		super(listener, "pay_order_gen", Pay_order_genResult.class);
		put("template_id", templateId);
		put("video_url", videoUrl);
	}
}
