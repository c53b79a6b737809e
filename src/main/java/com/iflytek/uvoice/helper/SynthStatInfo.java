package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;

/**
 * What a text synthesis is for: its speaker, rate and text.
 */
public class SynthStatInfo {
	private SynthInfo synthInfo;

	public SynthStatInfo(Context context) {
	}

	public void setSynthInfo(SynthInfo synthInfo) {
		this.synthInfo = synthInfo;
	}

	public SynthInfo getSynthInfo() {
		return synthInfo;
	}
}
