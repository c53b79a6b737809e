package com.iflytek;

import com.facebook.soloader.SoLoader;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * The app as Robolectric hosts it: the host has no native library folder for Fresco's SoLoader to
 * scan, so its loader runs in its test mode; the rest is the app's own start.
 */
public class HostApplication extends UVoiceApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
