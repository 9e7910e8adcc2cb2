/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
