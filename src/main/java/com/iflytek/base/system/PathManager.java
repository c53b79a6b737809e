package com.iflytek.base.system;

import android.content.Context;

import com.iflytek.uvoice.UVoiceApplication;

import java.io.File;

public class PathManager {
	private static final PathManager INSTANCE = new PathManager();

	public static PathManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A folder under the app's external files dir, made if missing, with a trailing separator.
	 */
	public String getDir(String name) {
		File dir = new File(UVoiceApplication.getInstance().getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public String getMaterialDir(Context context) {
		return getDir("material");
	}

	/**
	 * Packages that other parts of the app left, shared with this one.
	 */
	public String getZipDir() {
		return getDir("zip");
	}

	public String getImageDir() {
		return getDir("image");
	}
}
