/*
 * A horizontal progress dialog on a 0 to 100 scale, the range of the percentages VideoSynthHelper
 * sends to updateSynthDialog.
 */
package com.iflytek.uvoice.create;

import android.app.ProgressDialog;
import android.content.Context;

public class SynthProgressDialog extends ProgressDialog {
	public SynthProgressDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
		setMessage("视频合成中...");
		setMax(100);
	}
}
