/*
 * Opens CommonH5Activity on the help_url string resource, passing it as the link_url extra with
 * "帮助" as the title extra.
 */
package com.iflytek.uvoice.help;

import android.content.Context;
import android.content.Intent;

import com.iflytek.peiyin.R;
import com.iflytek.uvoice.res.CommonH5Activity;

public class HelpLauncher {
	public static void launch(Context context) {
		context.startActivity(new Intent(context, CommonH5Activity.class)
				.putExtra("link_url", context.getString(R.string.help_url)).putExtra("title", "帮助"));
	}
}
