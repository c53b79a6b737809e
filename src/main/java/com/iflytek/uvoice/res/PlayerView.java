/*
 * Base for the play screen's text panel: a padded vertical LinearLayout inside a ScrollView.
 * Subclasses fill it in bind through addText, and the playback callbacks scroll it. Completion is
 * handled as a stop, and the shown override of onPlayStopped and updateProgress calls super to
 * keep the scrolling.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.domain.bean.BaseWorks;

/**
 * Shows a works' text while it plays. Progress scrolls the text along with the audio.
 */
public abstract class PlayerView {
	protected final Activity activity;
	protected final ScrollView scrollView;
	protected final LinearLayout content;

	protected PlayerView(Activity activity) {
		this.activity = activity;
		scrollView = new ScrollView(activity);
		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(32, 32, 32, 32);
		scrollView.addView(content);
	}

	public View getView() {
		return scrollView;
	}

	/**
	 * Both shown implementations clear content first, so binding again does not stack views.
	 */
	public abstract void bind(BaseWorks works);

	protected TextView addText(String text, float size) {
		TextView v = new TextView(activity);
		v.setText(text);
		v.setTextSize(size);
		content.addView(v);
		return v;
	}

	/**
	 * Nothing to show yet: the text scrolls with the progress updates.
	 */
	public void onPlayStarted() {
	}

	public void onPlayCompleted() {
		onPlayStopped();
	}

	public void onPlayStopped() {
		scrollView.scrollTo(0, 0);
	}

	public void updateProgress(int position, int duration) {
		if (duration > 0)
			scrollView.scrollTo(0, (int) ((long) (content.getHeight() - scrollView.getHeight()) * position / duration));
	}
}
