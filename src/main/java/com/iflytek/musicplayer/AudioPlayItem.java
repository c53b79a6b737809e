package com.iflytek.musicplayer;

import android.content.Context;

/**
 * Audio at a path or URL. This player plays the audio alone: it mixes in no background music and
 * shows no title or tag.
 */
public abstract class AudioPlayItem extends PlayableItem {
	protected final String path;

	protected AudioPlayItem(String path, Context context, String bgMusicUrl, String title, String tag) {
		this.path = path;
	}

	@Override
	public String getPath() {
		return path;
	}
}
