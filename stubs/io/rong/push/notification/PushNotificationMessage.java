/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.push.notification;

import java.io.Serializable;

import io.rong.imlib.model.Conversation;

/** A pushed chat notification: which conversation it belongs to and the text shown. */
public class PushNotificationMessage implements Serializable {

	private final Conversation.ConversationType conversationType;

	public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String pushContent) {
		this.conversationType = conversationType;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}
}
