package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that carries the id its opener gave it, so a shared cancel listener can tell which
 * one was cancelled.
 */
public class ControlDialog extends Dialog {
	private final int dialogId;

	public ControlDialog(Context context, int dialogId) {
		super(context);
		this.dialogId = dialogId;
	}

	public int getDialogId() {
		return dialogId;
	}
}
