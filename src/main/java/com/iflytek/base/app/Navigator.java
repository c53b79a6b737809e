/*
 * Opens a URL in whatever app handles ACTION_VIEW; startActivity throws ActivityNotFoundException
 * when no app does.
 */
package com.iflytek.base.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Navigator {
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
