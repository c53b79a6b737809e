/*
 * Maps speaker numbers to synthesis server URLs; size and getServer treat a null servers list as
 * empty.
 */
package com.iflytek.uvoice.http.result.config;

import java.io.Serializable;
import java.util.List;

import com.iflytek.net.http.HttpResult;

public class App_cfg_synth_serverResult extends HttpResult {
	public List<SynthServer> servers;

	public static class SynthServer implements Serializable {
		public String speaker_no;
		public String url;
	}

	public int size() {
		return servers == null ? 0 : servers.size();
	}

	/**
	 * Returns the first matching entry's url, or null when none matches; speakerNo must not be
	 * null, since equals is called on it.
	 */
	public String getServer(String speakerNo) {
		for (int i = 0; i < size(); i++)
			if (speakerNo.equals(servers.get(i).speaker_no))
				return servers.get(i).url;
		return null;
	}
}
