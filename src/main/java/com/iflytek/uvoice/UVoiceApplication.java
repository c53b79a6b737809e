/*
 * Keeps the running Application in a static field set in onCreate, before Fresco and the player
 * service start; getInstance returns null before then.
 */
package com.iflytek.uvoice;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.uvoice.helper.PlayerServiceHelper;

public class UVoiceApplication extends Application {
	private static UVoiceApplication instance;

	public static UVoiceApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Fresco.initialize(this);
		PlayerServiceHelper.start(this);
	}
}
