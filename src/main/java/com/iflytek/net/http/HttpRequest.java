/*
 * Runs one server command in the background and hands its parsed answer to a listener on the main
 * thread. Subclasses fill params through put. start builds the URL from R.string.server_url plus
 * the command and posts params as UTF-8 JSON on the shared cached pool. It then parses the reply
 * into a new instance of the result class and delivers it with an error code through the
 * main-thread handler. cancel only stops that delivery; the request keeps running.
 */
package com.iflytek.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.base.util.FileUtil;
import com.iflytek.peiyin.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts one command with its JSON parameters to the server named by R.string.server_url and
 * hands the answer, parsed into the request's result class, to the listener on the main thread.
 */
public class HttpRequest {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final HttpListener listener;
	private final String command;
	private final Class<? extends HttpResult> resultClass;
	protected final JSONObject params = new JSONObject();
	/**
	 * Written by cancel on any thread and read on the main thread when the result is posted, hence
	 * volatile.
	 */
	private volatile boolean cancelled;

	protected HttpRequest(HttpListener listener, String command, Class<? extends HttpResult> resultClass) {
		this.listener = listener;
		this.command = command;
		this.resultClass = resultClass;
	}

	protected void put(String key, Object value) {
		try {
			params.put(key, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void start(Context context) {
		final String url = context.getString(R.string.server_url) + command;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 only if the post and parse both succeed. A timeout gives 2, and any
				// other failure gives 1: a connection error, an error status, or a body that is
				// not JSON.
				int code = 0;
				HttpResult result;
				try {
					// The result class needs an accessible no-argument constructor; if it has
					// none, the exception ends the pool task and the listener is not called.
					result = resultClass.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				try {
					result.parse(new JSONObject(new String(post(url, params.toString().getBytes("UTF-8")), "UTF-8")));
				} catch (SocketTimeoutException e) {
					code = 2;
				} catch (Exception e) {
					code = 1;
				}
				// A failed request is still delivered, possibly with some fields already filled,
				// so listeners must check the code before reading fields.
				deliver(result, code);
			}
		});
	}

	private void deliver(final HttpResult result, final int code) {
		result.setHttpRequest(this);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// Cancellation is checked when the answer reaches the main thread, so cancel works
				// up to the moment of delivery.
				if (!cancelled)
					listener.onResponse(result, code);
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}

	public static byte[] post(String url, byte[] body) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and fifteen between reads; running past either throws
		// SocketTimeoutException, which start reports as code 2.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		// HttpURLConnection throws from getInputStream for error statuses, so those count as
		// failures too.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			FileUtil.copy(in, buf);
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
