package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;

import java.util.HashMap;

/**
 * Reports a finished text synthesis with its speaker, rate, text length and audio size.
 */
public class SynthStatInfo {
	private final Context context;
	private SynthInfo synthInfo;

	public SynthStatInfo(Context context) {
		this.context = context;
	}

	public void setSynthInfo(SynthInfo synthInfo) {
		this.synthInfo = synthInfo;
	}

	public SynthInfo getSynthInfo() {
		return synthInfo;
	}

	public void onSynthEnd(long bytes) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("speaker", synthInfo.speaker_no);
		map.put("rate", synthInfo.speaking_rate);
		map.put("len", String.valueOf(synthInfo.speaking_text.length()));
		map.put("size", String.valueOf(bytes));
		StatsHelper.onEvent(context, "synth_end", map);
	}
}
