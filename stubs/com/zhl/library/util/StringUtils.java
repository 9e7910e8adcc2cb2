/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * string, toast, phone-number and network helpers written from the app's callers. Toasts use
 * the Application given to LibraryManager.init.
 */
package com.zhl.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zhl.library.manager.LibraryManager;

import java.util.regex.Pattern;

public class StringUtils {

	private static final String TAG = "StringUtils";

	/** A mainland-China mobile number: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** Null, blank or the text "null" count as empty. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text.trim());
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** "" for an empty text (see isEmpty), else the trimmed text. */
	public static String normalize(String text) {
		return isEmpty(text) ? "" : text.trim();
	}

	/** Plain-text content for a TextView: "" when empty, HTML line breaks and literal "\n" as new lines. */
	public static String formatContent(String content) {
		if (isEmpty(content)) {
			return "";
		}
		return content.replace("\r\n", "\n").replace("\\n", "\n")
				.replaceAll("(?i)<br\\s*/?>", "\n").replace("&nbsp;", " ");
	}

	public static boolean isMobileNumber(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A short Toast with the Application context, from any thread. */
	public static void showToast(String message) {
		showMessage(LibraryManager.getInstance().getApplication(), message);
	}

	public static void showMessage(String message) {
		showMessage(LibraryManager.getInstance().getApplication(), message);
	}

	public static void showMessage(final Context context, final String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void logError(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
