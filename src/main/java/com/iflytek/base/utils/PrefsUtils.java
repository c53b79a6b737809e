/*
 * Opens the named SharedPreferences file in private mode, so only this app can read it.
 */
package com.iflytek.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
