/*
 * A dialog showing a spinner beside a message, which carries its opener's id through
 * ControlDialog.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitDialog extends ControlDialog {
	public WaitDialog(Context context, String message, boolean cancelable, int dialogId) {
		super(context, dialogId);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		setContentView(layout);
		// When false, the back key does not dismiss the dialog.
		setCancelable(cancelable);
	}
}
