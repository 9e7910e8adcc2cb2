/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives the push service's broadcasts (the PushNotificationMessage travels in the "message"
 * extra) and hands them to the app's subclass. A click the subclass does not handle (returns
 * false) opens the app's conversation list with rong://&lt;package&gt;/conversationlist?push=true.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MI_MESSAGE_ARRIVED = "io.rong.push.intent.MI_MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
	public static final String ACTION_MI_MESSAGE_CLICKED = "io.rong.push.intent.MI_MESSAGE_CLICKED";

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra("message");
		String action = intent.getAction();
		if (ACTION_MESSAGE_ARRIVED.equals(action) || ACTION_MI_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_MESSAGE_CLICKED.equals(action) || ACTION_MI_MESSAGE_CLICKED.equals(action)) {
			if (!onNotificationMessageClicked(context, message)) {
				Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
						.appendPath("conversationlist").appendQueryParameter("push", "true").build();
				Intent open = new Intent(Intent.ACTION_VIEW, uri);
				open.setPackage(context.getPackageName());
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(open);
			}
		}
	}
}
