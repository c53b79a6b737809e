package com.iflytek.uvoice.create.task;

import android.app.Activity;

import com.iflytek.base.app.AppStorage;
import com.iflytek.base.util.FileUtil;
import com.iflytek.base.util.ToastUtil;
import com.iflytek.base.utils.UrlUtils;
import com.iflytek.domain.bean.BaseWorks;

import java.io.File;

/**
 * Saves a works' audio into the app's audio dir (type 2, export), under the name the works page
 * plays local files from: works name + the URL's file name.
 */
public class AudioTask {
	public String worksName, speakerName, speakerImgUrl;
	private final Activity activity;
	private volatile boolean stopped;
	private Thread thread;

	/**
	 * type 2 is an export, the only kind the works page starts.
	 */
	public AudioTask(Activity activity, int type) {
		this.activity = activity;
	}

	public void start(final BaseWorks works) {
		final String path = AppStorage.getInstance().getAudioDir() + worksName + UrlUtils.toFileName(works.getAudioUrl());
		thread = new Thread() {
			@Override
			public void run() {
				String tmp = path + ".part";
				boolean ok;
				try {
					FileUtil.download(works.getAudioUrl(), tmp);
					ok = !stopped && new File(tmp).renameTo(new File(path));
				} catch (Exception e) {
					ok = false;
				}
				new File(tmp).delete();
				if (!stopped)
					say(ok ? "已导出到 " + path : "导出失败，请稍后重试");
			}
		};
		thread.start();
	}

	private void say(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, text);
			}
		});
	}

	/**
	 * Ends the task; a file still downloading is not kept.
	 */
	public void stop() {
		stopped = true;
		if (thread != null)
			thread.interrupt();
	}

	public void release() {
		stop();
		thread = null;
	}
}
