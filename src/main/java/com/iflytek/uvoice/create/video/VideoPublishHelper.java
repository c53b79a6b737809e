/*
 * Uploads a video and then publishes it as a works, in two steps the caller drives. upload posts
 * the file's bytes on its own thread to the server's upload command, with the file name as a query
 * parameter. It reports the returned url on the UI thread. publish sends that url with a template
 * id as a pay-order request, and the answer comes back to onResponse. Every outcome calls
 * hideLoading first.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;

import com.iflytek.base.util.ToastUtil;
import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.net.http.HttpResult;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Uploads a generated video to the server, then publishes it as a works.
 */
public class VideoPublishHelper implements HttpListener {
	public interface PublishListener {
		void onUploadComplete(String genVideoPath, String uploadUrl);

		void onUploadFailed();

		void setWorksId(String worksId);

		void openWorksDetail(Pay_order_genResult result);

		void hideLoading();
	}

	private final Activity activity;
	private final PublishListener listener;

	public VideoPublishHelper(Activity activity, PublishListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void upload(final String videoPath) {
		new Thread() {
			@Override
			public void run() {
				String url;
				try {
					File f = new File(videoPath);
					// The whole file is read into memory before sending, and its name is
					// URL-encoded as UTF-8.
					JSONObject answer = new JSONObject(new String(HttpRequest.post(activity.getString(R.string.server_url)
							+ "upload?name=" + URLEncoder.encode(f.getName(), "UTF-8"), Files.readAllBytes(f.toPath())),
							"UTF-8"));
					// A reply without a url key, or one that is not JSON, counts as a failed
					// upload.
					url = answer.optString("url", null);
				} catch (Exception e) {
					url = null;
				}
				final String uploadUrl = url;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.hideLoading();
						if (uploadUrl != null)
							listener.onUploadComplete(videoPath, uploadUrl);
						else
							listener.onUploadFailed();
					}
				});
			}
		}.start();
	}

	public void publish(String templateId, String uploadUrl) {
		new PayOrderGenRequest(this, templateId, uploadUrl).start(activity);
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		listener.hideLoading();
		Pay_order_genResult order = (Pay_order_genResult) result;
		// A server answer with a failing status shows the server's message. Network errors and
		// timeouts are reported through onUploadFailed.
		if (errorCode == 0 && order.requestSuccess()) {
			listener.setWorksId(order.works_id);
			listener.openWorksDetail(order);
		} else if (errorCode == 0) {
			ToastUtil.show(activity, order.getMessage());
		} else {
			listener.onUploadFailed();
		}
	}
}
