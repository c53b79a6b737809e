/*
 * Drives a MusicPlayer and turns its callbacks into local broadcasts named with PREFIX. Plain
 * items open their path directly. TtsPlayItem items are first downloaded whole into their cache
 * path on a single background thread, then opened from that file on the main thread.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.base.util.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays one item at a time and tells the app through local broadcasts: playstatechanged (with the
 * state's name in "playstate"), playbackcomplete, playbackerror, and streamdata_end once a
 * synthesized stream is fully written to its cache path.
 */
public class PlayerService implements MusicPlayer.Callback {
	public static final String PREFIX = "com.iflytek.somusicbeta.";
	private final Context context;
	private final MusicPlayer player = new MusicPlayer(this);
	private final ExecutorService streamer = Executors.newSingleThreadExecutor();
	/**
	 * The fetched result is posted back to the main thread before the player is touched.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private PlayableItem source;

	public PlayerService(Context context) {
		this.context = context;
	}

	public MusicPlayer.PlayState getState() {
		return player.getState();
	}

	public PlayableItem getSource() {
		return source;
	}

	public void play(final PlayableItem item) {
		// Stopping first releases the previous item and broadcasts STOPPED.
		player.stop();
		source = item;
		if (!(item instanceof TtsPlayItem)) {
			player.open(item.getPath());
			return;
		}
		// OPENING marks the fetch in progress; a later play or stop changes it, and the check
		// below uses that to drop this result.
		player.setState(MusicPlayer.PlayState.OPENING);
		final String cache = item.cachePath;
		streamer.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				try {
					FileUtil.download(item.getPath(), cache);
				} catch (Exception e) {
					ok = false;
				}
				final boolean streamed = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if another item was chosen or the player has left
						// OPENING in the meantime.
						if (source != item || player.getState() != MusicPlayer.PlayState.OPENING)
							return;
						if (!streamed) {
							// Reports a failed download the same way as a playback error: the
							// state becomes IDLE and playbackerror is sent.
							player.onError(null, 0, 0);
							return;
						}
						player.open(cache);
						// Sent after open, since the cache file is complete at this point.
						send(new Intent(PREFIX + "streamdata_end"));
					}
				});
			}
		});
	}

	public void stop() {
		player.stop();
	}

	public void pause() {
		player.pause();
	}

	public void resume() {
		player.resume();
	}

	public void seekTo(int ms) {
		player.seekTo(ms);
	}

	public int getPosition() {
		return player.getPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public void onStateChanged(MusicPlayer.PlayState state) {
		send(new Intent(PREFIX + "playstatechanged").putExtra("playstate", state.name()));
	}

	@Override
	public void onCompletion() {
		send(new Intent(PREFIX + "playbackcomplete"));
	}

	@Override
	public void onError() {
		send(new Intent(PREFIX + "playbackerror"));
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
