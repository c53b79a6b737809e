/*
 * Gives the app's audio folder from PathManager through a shared instance; the folder is made if
 * missing and its path ends with a separator.
 */
package com.iflytek.base.app;

import com.iflytek.base.system.PathManager;

public class AppStorage {
	private static final AppStorage INSTANCE = new AppStorage();

	public static AppStorage getInstance() {
		return INSTANCE;
	}

	public String getAudioDir() {
		return PathManager.getInstance().getDir("audio");
	}
}
