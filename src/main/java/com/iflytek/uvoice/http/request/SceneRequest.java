/*
 * Builds a scene_qry request with the scene number put as an int under scene_no, answered as
 * SceneQry2Result.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.SceneQry2Result;

public class SceneRequest extends HttpRequest {
	public SceneRequest(HttpListener listener, int sceneNo) {
		super(listener, "scene_qry", SceneQry2Result.class);
		put("scene_no", sceneNo);
	}
}
