/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context appContext) {
		context = appContext.getApplicationContext();
	}
}
