/*
 * Stand-in for the JPush client (cn.jpush.android.api), which no registry serves and whose push
 * service can't be had here: the client's side of a push that reaches the phone. There is no push
 * server, so whoever plays it (a test, a tool) hands the push to these methods.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the JPush client does with an arriving push. A notification is shown in the style of the
 * builder it names (JPushInterface.setPushNotificationBuilder; none set: sound, vibrate and
 * lights), then announced to the app; tapping it announces the opening. A custom message is only
 * announced. Announcements are broadcasts to the app's package (category = the package) with the
 * JPushInterface actions and extras. extras is the push's JSON extras text, null for none.
 */
public final class PushDelivery {

	private static final AtomicInteger ids = new AtomicInteger(1);

	private PushDelivery() {
	}

	/** Shows and announces a notification; returns its id. */
	@SuppressWarnings("deprecation")
	public static int notification(Context context, int builderId, String title, String alert, String extras) {
		int id = ids.getAndIncrement();
		Bundle push = new Bundle();
		push.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		push.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		push.putString(JPushInterface.EXTRA_ALERT, alert);
		if (extras != null) {
			push.putString(JPushInterface.EXTRA_EXTRA, extras);
		}
		BasicPushNotificationBuilder style = JPushInterface.builder(builderId);
		PendingIntent open = PendingIntent.getBroadcast(context, id,
				announcement(context, JPushInterface.ACTION_NOTIFICATION_OPENED, push),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification shown = new Notification.Builder(context)
				.setSmallIcon(style != null ? style.statusBarDrawable : context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(alert).setContentIntent(open).setAutoCancel(true)
				.setDefaults(style != null ? style.notificationDefaults : Notification.DEFAULT_ALL).build();
		if (style != null) {
			shown.flags |= style.notificationFlags;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, shown);
		context.sendBroadcast(announcement(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, push));
		return id;
	}

	/** Announces a custom message (nothing is shown). */
	public static void message(Context context, String title, String message, String extras) {
		Bundle push = new Bundle();
		push.putString(JPushInterface.EXTRA_TITLE, title);
		push.putString(JPushInterface.EXTRA_MESSAGE, message);
		if (extras != null) {
			push.putString(JPushInterface.EXTRA_EXTRA, extras);
		}
		context.sendBroadcast(announcement(context, JPushInterface.ACTION_MESSAGE_RECEIVED, push));
	}

	private static Intent announcement(Context context, String action, Bundle push) {
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName())
				.putExtras(push);
	}
}
