package com.iflytek.musicplayer;

import android.content.Context;

/**
 * Audio with an optional background music URL; title and tag name it in the player.
 */
public abstract class AudioPlayItem extends PlayableItem {
	protected final String path;
	protected final Context context;
	protected final String bgMusicUrl, title, tag;

	protected AudioPlayItem(String path, Context context, String bgMusicUrl, String title, String tag) {
		this.path = path;
		this.context = context;
		this.bgMusicUrl = bgMusicUrl;
		this.title = title;
		this.tag = tag;
	}

	@Override
	public String getPath() {
		return path;
	}
}
