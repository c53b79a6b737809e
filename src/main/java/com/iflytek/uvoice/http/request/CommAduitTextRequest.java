/*
 * Builds a comm_audit_text request carrying the text; SensitiveDialog.auditText starts one and is
 * answered with CommAduitTextResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

public class CommAduitTextRequest extends HttpRequest {
	public CommAduitTextRequest(HttpListener listener, String text) {
		super(listener, "comm_audit_text", CommAduitTextResult.class);
		put("text", text);
	}
}
