/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * string, toast and network helpers written from the app's callers.
 */
package com.zhl.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StringUtils {

	/** Null, blank or the text "null" count as empty. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text.trim());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
