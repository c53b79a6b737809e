/*
 * Plays the generated video and enables publishing only once an upload URL exists.
 * onUploadComplete sets that URL, either straight from extras or after VideoPublishHelper's
 * upload. Each completed upload is also set as the activity result, so the caller can skip the
 * upload next time. A successful publish stores the works id and opens a detail screen with the
 * local video path and the template name.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.iflytek.base.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * Shows the generated video ("name_genvideo_path") and uploads it, unless the template screen passed
 * a still valid upload; the upload goes back as name_upload_video_path and name_upload_video_url.
 * Publishing it opens the works that was made.
 */
public class VideoSynthCompleteActivity extends AnimationActivity implements VideoPublishHelper.PublishListener {
	private VideoPublishHelper publishHelper;
	/**
	 * uploadUrl stays null until an upload completes; onUploadFailed uses it to decide whether
	 * publishing stays possible.
	 */
	private String videoPath, uploadUrl, worksId;
	private Button publishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoPath = getIntent().getStringExtra("name_genvideo_path");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		VideoView video = new VideoView(this);
		video.setVideoPath(videoPath);
		layout.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, 600);
		publishButton = new Button(this);
		publishButton.setText("发布作品");
		publishButton.setEnabled(false);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while the request runs, so repeated taps send a single publish.
				publishButton.setEnabled(false);
				publishHelper.publish(((VideoTemplate) getIntent().getSerializableExtra("name_videotemplate")).id,
						uploadUrl);
			}
		});
		layout.addView(publishButton);
		setContentView(layout);
		video.start();
		publishHelper = new VideoPublishHelper(this, this);
		// The url extra alone decides; the path extra that goes with it is passed on as given.
		if (getIntent().hasExtra("name_upload_video_url"))
			onUploadComplete(getIntent().getStringExtra("name_upload_video_path"),
					getIntent().getStringExtra("name_upload_video_url"));
		else
			publishHelper.upload(videoPath);
	}

	@Override
	public void onUploadComplete(String genVideoPath, String uploadUrl) {
		this.uploadUrl = uploadUrl;
		setResult(RESULT_OK, new Intent().putExtra("name_upload_video_path", genVideoPath)
				.putExtra("name_upload_video_url", uploadUrl));
		publishButton.setEnabled(true);
	}

	@Override
	public void onUploadFailed() {
		ToastUtil.show(this, getString(R.string.video_upload_failed));
		// A failure after an earlier upload, such as a failed publish, keeps the button usable
		// with the old URL.
		publishButton.setEnabled(uploadUrl != null);
	}

	@Override
	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	@Override
	public void openWorksDetail(Pay_order_genResult result) {
		VideoWorks works = new VideoWorks();
		// onResponse calls setWorksId just before this method, so worksId is the new works' id.
		works.id = worksId;
		works.mLocalPath = videoPath;
		works.name = ((VideoTemplate) getIntent().getSerializableExtra("name_videotemplate")).name;
		startActivityAnim(new Intent(this, VideoWorksDetailActivity.class).putExtra("vodeo_works_detail", works),
				R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void hideLoading() {
		setProgressBarIndeterminateVisibility(false);
	}
}
