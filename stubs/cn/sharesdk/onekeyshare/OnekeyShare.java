/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The one-click share UI. show() shares straight to the platform set with setPlatform, or else
 * lists the platforms in a dialog and shares to the one picked. The content is built per platform
 * by the ShareContentCustomizeCallback; getLastShown().getShareParams() is what was last shared.
 */
public class OnekeyShare {

	private static OnekeyShare lastShown;

	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private Platform.ShareParams shareParams;

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		lastShown = this;
		if (platform != null) {
			share(ShareSDK.getPlatform(platform));
			return;
		}
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(platforms[which]);
			}
		}).show();
	}

	private void share(Platform target) {
		Platform.ShareParams params = new Platform.ShareParams();
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		shareParams = params;
		target.setPlatformActionListener(callback);
		target.share(params);
	}

	/** The share most recently shown, or null. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	/** The content of the share made from this dialog, null until a platform was picked. */
	public Platform.ShareParams getShareParams() {
		return shareParams;
	}
}
