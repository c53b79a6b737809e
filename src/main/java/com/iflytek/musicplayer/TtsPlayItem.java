package com.iflytek.musicplayer;

import android.content.Context;
import android.net.Uri;

import com.iflytek.uvoice.helper.SynthStatInfo;

import java.util.List;

/**
 * Text spoken by the synth server at the item's URL, for the speaker and rate of its stat info.
 */
public class TtsPlayItem extends AudioPlayItem {
	private List<TextSegment> segments;
	private SynthStatInfo statInfo;

	public TtsPlayItem(String serverUrl, Context context, String bgMusicUrl, String title, String tag) {
		super(serverUrl, context, bgMusicUrl, title, tag);
	}

	public void setTextSegments(List<TextSegment> segments) {
		this.segments = segments;
	}

	public void setStatInfo(SynthStatInfo statInfo) {
		this.statInfo = statInfo;
	}

	/**
	 * The server URL with the text, speaker and rate as query parameters.
	 */
	@Override
	public String getPath() {
		StringBuilder text = new StringBuilder();
		if (segments != null)
			for (TextSegment s : segments)
				text.append(s.text);
		Uri.Builder b = Uri.parse(path).buildUpon().appendQueryParameter("text", text.toString());
		if (statInfo != null && statInfo.getSynthInfo() != null)
			b.appendQueryParameter("speaker", statInfo.getSynthInfo().speaker_no)
					.appendQueryParameter("rate", statInfo.getSynthInfo().speaking_rate);
		return b.build().toString();
	}
}
