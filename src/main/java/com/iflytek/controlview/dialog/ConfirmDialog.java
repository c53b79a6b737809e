/*
 * Wraps an AlertDialog that is built once, lazily on the first show, and reports the button the
 * user pressed to a listener.
 */
package com.iflytek.controlview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A title, a description and an OK button, with a cancel button when its text is not empty.
 */
public class ConfirmDialog {
	public interface OnConfirmListener {
		void onConfirm();

		void onCancel();
	}

	private final Context context;
	private final String title, desc, ok, cancel;
	private final boolean cancelable;
	private OnConfirmListener listener;
	private AlertDialog dialog;

	public ConfirmDialog(Context context, String title, String desc, String ok, String cancel, boolean cancelable) {
		this.context = context;
		this.title = title;
		this.desc = desc;
		this.ok = ok;
		this.cancel = cancel;
		this.cancelable = cancelable;
	}

	public ConfirmDialog(Context context, String title, String desc, boolean cancelable) {
		// Uses the labels 确定 and 取消, so a dialog made this way always has a cancel button.
		this(context, title, desc, "确定", "取消", cancelable);
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public void build() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(desc)
				.setCancelable(cancelable).setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The listener field is read at click time, so setListener still works
						// when it is called after build.
						if (listener != null)
							listener.onConfirm();
					}
				});
		// With a null or empty cancel text, the dialog has only the OK button.
		if (!TextUtils.isEmpty(cancel))
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null)
						listener.onCancel();
				}
			});
		dialog = builder.create();
	}

	/**
	 * Building only when no dialog exists keeps a single dialog; later show calls reuse it.
	 */
	public void show() {
		if (dialog == null)
			build();
		dialog.show();
	}

	public void dismiss() {
		// Does nothing if the dialog was never built.
		if (dialog != null)
			dialog.dismiss();
	}
}
