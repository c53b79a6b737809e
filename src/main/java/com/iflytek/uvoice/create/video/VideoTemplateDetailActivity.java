/*
 * Hosts a VideoTemplateDetailPage built from the tag and template extras, and forwards share
 * requests and configuration changes to it.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.res.BasePage;

/**
 * Shows the template in the "template" extra ("tag" is the category it was opened from).
 */
public class VideoTemplateDetailActivity extends BaseTitleActivity {
	@Override
	protected BasePage createPage() {
		return new VideoTemplateDetailPage(this, (Tag) getIntent().getSerializableExtra("tag"),
				(VideoTemplate) getIntent().getSerializableExtra("template"), rootLayout, true);
	}

	/**
	 * This cast and the one in onConfigurationChanged hold only while page is the object
	 * createPage returned.
	 */
	@Override
	protected void onShare() {
		((VideoTemplateDetailPage) page).shareTemplate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((VideoTemplateDetailPage) page).adjustForOrientation(newConfig, backButton);
	}
}
