package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.musicplayer.PlayerService;

/**
 * Holds the player service that the application starts.
 */
public class PlayerServiceHelper {
	private static PlayerService service;

	public static void start(Context context) {
		service = new PlayerService(context.getApplicationContext());
	}

	public static PlayerService getService() {
		return service;
	}
}
