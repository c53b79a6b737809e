package com.iflytek.uvoice.share;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.domain.bean.BaseWorks;

/**
 * Shares a works or a template through Android's share sheet: its name, description and link.
 */
public class ShareDialog {
	private final Activity activity;
	private final String name, desc, url;

	public ShareDialog(Activity activity, BaseWorks works) {
		this(activity, works.getSpeakerImgUrl(), works.getWorksName(), works.getWorksText(), works.getWorksId(),
				works.getAudioUrl(), 0, 0);
	}

	/**
	 * The id, thumb and the two share kinds name the shared thing for the receiving app, which
	 * the share sheet does not carry.
	 */
	public ShareDialog(Activity activity, String thumbUrl, String name, String desc, String id, String url,
			int shareType, int fromType) {
		this.activity = activity;
		this.name = name;
		this.desc = desc;
		this.url = url;
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, name)
				.putExtra(Intent.EXTRA_TEXT, name + "\n" + (desc == null ? "" : desc + "\n") + url);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
