/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Intent;

import com.mob.tools.MobUIShell;

import java.util.HashMap;

/**
 * One share / sign-in platform. Sign-in (showUser) opens the authorisation page (MobUIShell), where
 * the user enters the platform account or cancels; sharing completes at once, there being no
 * platform service behind it.
 */
public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True while an account is signed in on this platform. */
	public boolean isAuthValid() {
		return db.getUserId() != null;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in if needed, then reports the user's info (ACTION_USER_INFOR) to the listener. The
	 * account argument (another user to look up) is not supported: null means the signed-in user.
	 */
	public void showUser(String account) {
		if (isAuthValid()) {
			reportUser();
			return;
		}
		Intent intent = new Intent(ShareSDK.getContext(), MobUIShell.class);
		intent.putExtra(MobUIShell.EXTRA_PLATFORM, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ShareSDK.getContext().startActivity(intent);
	}

	/** Called by the authorisation page when the user signs in with that account. */
	public void onAuthorized(String userId, String userName) {
		db.putAccount(userId, userName);
		reportUser();
	}

	/** Called by the authorisation page when the user backs out. */
	public void onAuthorizeCancelled() {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	private void reportUser() {
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** Shares the content; the listener gets ACTION_SHARE on completion. */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What is shared to a platform; each platform reads the fields it supports. */
	public static class ShareParams {
		private String title;
		private String text;
		private String imageUrl;
		private String url;

		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
