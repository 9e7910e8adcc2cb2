/*
 * Stand-in for the JPush client (cn.jpush.android.api), which no registry serves and whose push
 * service can't be had here: only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean debugMode;
	private static Context context;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}
}
