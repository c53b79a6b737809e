/*
 * Plays its URL unchanged; isSameAs matches another MusicSource with that URL.
 */
package com.iflytek.musicplayer;

public class MusicSource extends PlayableItem {
	private final String url;

	public MusicSource(String url) {
		this.url = url;
	}

	@Override
	public String getPath() {
		return url;
	}
}
