/*
 * Fills the base scroll panel with a 160-by-160 Fresco picture, then the speaker name at 16 sp and
 * the works text at 18 sp.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.domain.bean.BaseWorks;

/**
 * The speaker's picture and name over the works text.
 */
public class SingleSpeakerView extends PlayerView {
	public SingleSpeakerView(Activity activity) {
		super(activity);
	}

	@Override
	public void bind(BaseWorks works) {
		content.removeAllViews();
		SimpleDraweeView picture = new SimpleDraweeView(activity);
		content.addView(picture, 160, 160);
		// With no image URL the picture view still takes its place in the layout, left empty.
		if (works.getSpeakerImgUrl() != null)
			picture.setImageURI(works.getSpeakerImgUrl());
		addText(works.getSpeakerName(), 16);
		addText(works.getWorksText(), 18);
	}
}
