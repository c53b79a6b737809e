package com.iflytek.uvoice.helper;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Statistics events. A stand-in for the analytics service: it logs each event.
 */
public class StatsHelper {
	public static void onEvent(Context context, String event, Map<String, String> params) {
		Log.i("StatsHelper", event + " " + params);
	}
}
