package com.iflytek.musicplayer;

/**
 * Something the player can open: a file, a URL or synthesized text.
 */
public abstract class PlayableItem {
	protected String cachePath;

	/**
	 * What the player opens, which also tells two items apart.
	 */
	public abstract String getPath();

	public boolean isSameAs(PlayableItem other) {
		return other != null && other.getClass() == getClass() && getPath().equals(other.getPath());
	}

	/**
	 * Where streamed audio is written while it plays.
	 */
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
