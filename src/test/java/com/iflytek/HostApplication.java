package com.iflytek;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * The app as Robolectric hosts it: the host has no native library folder for Fresco's SoLoader to
 * scan, so its loader runs in its test mode, and Fresco pools its images in Java memory with its
 * native code off; the rest is the app's own start.
 */
public class HostApplication extends UVoiceApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
