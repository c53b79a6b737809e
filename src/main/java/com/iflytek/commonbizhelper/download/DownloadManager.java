/*
 * Keeps a shared list of downloads and runs each one on a pool of two threads, so a third download
 * waits until one of the first two ends.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads in the background, several at once.
 */
public class DownloadManager {
	private static final DownloadManager INSTANCE = new DownloadManager();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Holds queued downloads as well as running ones; each runner removes itself through finished
	 * when its run ends, whether it succeeded or not.
	 */
	private final List<DownloadRunner> running = new ArrayList<DownloadRunner>();

	public static DownloadManager getInstance() {
		return INSTANCE;
	}

	public synchronized boolean isDownloading() {
		return !running.isEmpty();
	}

	public synchronized void start(Context context, DownloadItem item, DownloadListener listener, Object tag) {
		DownloadRunner runner = new DownloadRunner(item, listener);
		running.add(runner);
		executor.execute(runner);
	}

	/**
	 * Items are matched by identity, and every runner for that item is flagged; a flagged runner
	 * stops before its next read.
	 */
	public synchronized void cancel(DownloadItem item) {
		for (DownloadRunner r : running)
			if (r.getItem() == item)
				r.cancel();
	}

	synchronized void finished(DownloadRunner runner) {
		running.remove(runner);
	}
}
