/*
 * Stand-in for the JPush client (cn.jpush.android.api), which no registry serves and whose push
 * service can't be had here: only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

/** A notification style: status-bar icon, Notification.DEFAULT_* and Notification.FLAG_* bits. */
public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
