/*
 * Logs the conversation type of each push notification that arrives or is clicked, using a logger
 * tag named after the callback, and returns false from both io.rong push callbacks.
 */
package com.renranor.asforum.rong.receiver;

import android.content.Context;

import com.zhl.library.handler.TagLogger;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class CustumPushMessageReceiver extends PushMessageReceiver{
	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
		TagLogger.getInstance("onNotificationMessageArrived").info(message.getConversationType());
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
		TagLogger.getInstance("onNotificationMessageClicked").info(message.getConversationType());
		return false;
	}

}
