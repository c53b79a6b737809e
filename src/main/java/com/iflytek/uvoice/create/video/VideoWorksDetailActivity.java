/*
 * Shows a video works' name above a player that starts the local file at mLocalPath as soon as the
 * screen is created.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.VideoWorks;

/**
 * Shows the video works in the "vodeo_works_detail" extra.
 */
public class VideoWorksDetailActivity extends AnimationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because works is used without a null check.
		VideoWorks works = (VideoWorks) getIntent().getSerializableExtra("vodeo_works_detail");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(works.name);
		layout.addView(name);
		VideoView video = new VideoView(this);
		video.setVideoPath(works.mLocalPath);
		layout.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, 600);
		setContentView(layout);
		video.start();
	}
}
