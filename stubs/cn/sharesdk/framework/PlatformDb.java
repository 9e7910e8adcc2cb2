/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account of one platform, kept in the app's preferences across launches. */
public class PlatformDb {

	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	private SharedPreferences prefs() {
		return ShareSDK.getContext().getSharedPreferences("cn_sharesdk_db_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs().getString("userId", null);
	}

	public String getUserName() {
		return prefs().getString("userName", null);
	}

	void putAccount(String userId, String userName) {
		prefs().edit().putString("userId", userId).putString("userName", userName).apply();
	}
}
