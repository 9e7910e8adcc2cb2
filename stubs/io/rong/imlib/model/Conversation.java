/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM;

		/** The lower-case name used in the kit's rong:// conversation addresses, e.g. "private". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private MessageContent latestMessage;

	/** The content of the last message of the conversation, null while it has none. */
	public MessageContent getLatestMessage() {
		return latestMessage;
	}
}
