/*
 * The scene_qry answer that SceneRequest is parsed into: one scene.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Scene;
import com.iflytek.net.http.HttpResult;

public class SceneQry2Result extends HttpResult {
	public Scene scene;
}
