/*
 * Builds one text row per portion of a multi-speaker works and highlights one row as playback
 * advances. It maps the played fraction onto cumulative character counts to pick the row, and a
 * stop clears the highlight.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.TextPortion;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per text portion with its speaker; while playing, the row being spoken is marked, by
 * its share of the whole text.
 */
public class MultiSpeakerView extends PlayerView {
	private final List<TextView> rows = new ArrayList<TextView>();
	/**
	 * Running text length at the end of each portion, parallel to rows; portions of 10 and 30
	 * characters give [10, 40].
	 */
	private final List<Integer> ends = new ArrayList<Integer>();

	public MultiSpeakerView(Activity activity) {
		super(activity);
	}

	@Override
	public void bind(BaseWorks works) {
		content.removeAllViews();
		rows.clear();
		ends.clear();
		int length = 0;
		for (TextPortion p : works.text_portions) {
			rows.add(addText(p.speaker_name + "：" + p.text, 18));
			// Only the portion text counts toward the share, not the speaker-name prefix shown in
			// the row.
			length += p.text.length();
			ends.add(length);
		}
	}

	@Override
	public void onPlayStopped() {
		super.onPlayStopped();
		// -1 matches no row, so every row goes back to dark gray.
		mark(-1);
	}

	@Override
	public void updateProgress(int position, int duration) {
		super.updateProgress(position, duration);
		if (duration <= 0 || rows.isEmpty())
			return;
		// Characters spoken so far, computed in long so the product cannot overflow int; with ends
		// [10, 40], position 3000 of 6000 gives 20.
		long spoken = (long) ends.get(ends.size() - 1) * position / duration;
		int i = 0;
		// Stops at the first portion whose end exceeds spoken, so 20 passes 10 and lands on index
		// 1; the last row is the fallback.
		while (i < ends.size() - 1 && spoken >= ends.get(i))
			i++;
		mark(i);
	}

	private void mark(int index) {
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).setTextColor(i == index ? Color.parseColor("#38a9f7") : Color.DKGRAY);
	}
}
