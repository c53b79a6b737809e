/*
 * An AudioPlayItem that only passes its arguments to the parent constructor.
 */
package com.iflytek.musicplayer;

import android.content.Context;

public class LocalPlayItem extends AudioPlayItem {
	public LocalPlayItem(String path, Context context, String bgMusicUrl, String title, String tag) {
		super(path, context, bgMusicUrl, title, tag);
	}
}
