/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * dp to pixel conversion, px = (int) (dp * density + 0.5f).
 */
package com.zhl.library.util;

import android.content.Context;

public class DisplayUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
