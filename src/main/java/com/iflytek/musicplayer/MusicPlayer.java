/*
 * Wraps one MediaPlayer at a time: open releases the old one, prepares the new one asynchronously
 * and starts it once it is ready. State changes reach the callback through setState. Completion
 * and errors instead set IDLE without a state report and call onCompletion or onError.
 */
package com.iflytek.musicplayer;

import android.media.MediaPlayer;

/**
 * The player engine over MediaPlayer. It reports state changes, completion and errors.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/**
	 * IDLE before anything or after completion, OPENING while a stream is fetched, PREPARE while the
	 * decoder prepares, STOPPED after stop().
	 */
	public enum PlayState {
		IDLE, OPENING, PREPARE, PLAYING, PAUSED, STOPPED
	}

	public interface Callback {
		void onStateChanged(PlayState state);

		void onCompletion();

		void onError();
	}

	private final Callback callback;
	private MediaPlayer player;
	private PlayState state = PlayState.IDLE;

	public MusicPlayer(Callback callback) {
		this.callback = callback;
	}

	public PlayState getState() {
		return state;
	}

	/**
	 * Package-private so PlayerService can set OPENING while it fetches a stream.
	 */
	void setState(PlayState state) {
		this.state = state;
		callback.onStateChanged(state);
	}

	public void open(String path) {
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(path);
			setState(PlayState.PREPARE);
			// Preparation finishes in onPrepared, which starts playback and reports PLAYING.
			player.prepareAsync();
		} catch (Exception e) {
			// A bad path or data source ends the same way as a playback error.
			onError(player, 0, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayState.PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		state = PlayState.IDLE;
		callback.onCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		state = PlayState.IDLE;
		callback.onError();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public void pause() {
		// Outside PLAYING this does nothing, just as resume acts only from PAUSED.
		if (state == PlayState.PLAYING) {
			player.pause();
			setState(PlayState.PAUSED);
		}
	}

	public void resume() {
		if (state == PlayState.PAUSED) {
			player.start();
			setState(PlayState.PLAYING);
		}
	}

	public void stop() {
		release();
		// Reports STOPPED even when nothing was open.
		setState(PlayState.STOPPED);
	}

	public void seekTo(int ms) {
		if (loaded())
			player.seekTo(ms);
	}

	public int getPosition() {
		return loaded() ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return loaded() ? player.getDuration() : 0;
	}

	/**
	 * Seeking, position and duration need a prepared player, which only PLAYING and PAUSED
	 * guarantee; in any other state position and duration give 0.
	 */
	private boolean loaded() {
		return state == PlayState.PLAYING || state == PlayState.PAUSED;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
