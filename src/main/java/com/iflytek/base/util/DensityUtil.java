/*
 * Converts dp to pixels, rounding to the nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
 */
package com.iflytek.base.util;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(float dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
