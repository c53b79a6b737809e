/*
 * Builds an app_cfg_synth_server request carrying a check_version string, answered as
 * App_cfg_synth_serverResult, which CacheHelper can save and load as one file.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

public class SynthServerConfigRequest extends HttpRequest {
	public SynthServerConfigRequest(HttpListener listener, String checkVersion) {
		super(listener, "app_cfg_synth_server", App_cfg_synth_serverResult.class);
		put("check_version", checkVersion);
	}
}
