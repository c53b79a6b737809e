package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.net.http.HttpResult;
import com.iflytek.uvoice.http.request.CommAduitTextRequest;

/**
 * Has the server audit a text for sensitive words before sharing, and shows why sharing failed.
 */
public class SensitiveDialog implements HttpListener {
	public interface Listener {
		/**
		 * type is the request's error code: 0 an answer, 1 a network error, 2 a timeout.
		 */
		void onAuditResult(HttpResult result, int type);
	}

	private final Activity activity;
	private final Listener listener;
	private HttpRequest request;

	public SensitiveDialog(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showFailure(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
	}

	public void auditText(String text) {
		cancelAudit();
		request = new CommAduitTextRequest(this, text);
		request.start(activity);
	}

	public void cancelAudit() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		request = null;
		listener.onAuditResult(result, errorCode);
	}
}
