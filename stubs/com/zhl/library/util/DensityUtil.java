/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * dp to pixel conversion, px = (int) (dp * density + 0.5f).
 */
package com.zhl.library.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
