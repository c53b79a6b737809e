/*
 * Checks for and fetches the font files named in R.array.video_fonts. isReady is true only when
 * every listed name exists as a file in the font dir. download runs on one background thread: it
 * fetches each missing font into a .tmp file, renames it, then reports ready or failed on the main
 * thread. onPreparing is called on the caller's thread before any of that work.
 */
package com.iflytek.uvoice.create.video.synth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.base.system.PathManager;
import com.iflytek.base.util.FileUtil;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.UVoiceApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fonts the templates are drawn with (R.array.video_fonts), fetched from the server's
 * files/fonts/ into the font folder.
 */
public class FontManager {
	public interface FontDownloadListener {
		void onPreparing();

		void onFontReady();

		void onFontDownloadFailed();
	}

	private static final FontManager INSTANCE = new FontManager();
	/**
	 * One thread, so overlapping downloads run in turn and a later one skips the fonts an earlier
	 * one fetched.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static FontManager getInstance() {
		return INSTANCE;
	}

	private String[] names() {
		return UVoiceApplication.getInstance().getResources().getStringArray(R.array.video_fonts);
	}

	public boolean isReady() {
		for (String name : names())
			if (!new File(PathManager.getInstance().getDir("font") + name).isFile())
				return false;
		return true;
	}

	/**
	 * Fetches the missing fonts; the listener hears on the main thread.
	 */
	public void download(final Context context, final FontDownloadListener listener) {
		listener.onPreparing();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String dir = PathManager.getInstance().getDir("font");
				boolean fetched = true;
				try {
					for (String name : names())
						if (!new File(dir + name).isFile()) {
							FileUtil.download(context.getString(R.string.server_url) + "files/fonts/" + name,
									dir + name + ".tmp");
							// A font takes its final name only after its download returns, so
							// isReady does not count a half-written file.
							new File(dir + name + ".tmp").renameTo(new File(dir + name));
						}
				} catch (Exception e) {
					// The first failing font ends the loop; fonts fetched before it stay, so a
					// retry fetches only the rest.
					fetched = false;
				}
				final boolean ok = fetched;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (ok)
							listener.onFontReady();
						else
							listener.onFontDownloadFailed();
					}
				});
			}
		});
	}
}
