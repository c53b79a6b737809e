package com.iflytek.uvoice.res;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Tells that this kind of works can't be made here; the message replaces the default text.
 */
public class TipDialog extends AlertDialog {
	public TipDialog(Context context, String message) {
		super(context);
		setMessage(TextUtils.isEmpty(message) ? "该类作品暂不支持在手机上制作" : message);
		setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
	}
}
