package com.renranor.asforum.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Checks made before JPush alias and tag calls.
 */
public class AliasValidator {

	/**
	 * JPush accepts only letters, digits, _, Chinese characters and @!#$&*+=.| in an alias or tag.
	 */
	private static final Pattern VALID_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isValidAlias(String alias) {
		return alias != null && VALID_ALIAS.matcher(alias).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
