/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static RongIM instance;
	private static ConversationBehaviorListener behaviorListener;

	private final Context context;
	private boolean messageAttachedUserInfo;
	private boolean newComingMessageIcon;
	private boolean unreadMessageIcon;
	private Conversation.ConversationType[] readReceiptTypes = new Conversation.ConversationType[0];

	private RongIM(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		instance = new RongIM(context.getApplicationContext());
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	public void enableNewComingMessageIcon(boolean enable) {
		newComingMessageIcon = enable;
	}

	public void enableUnreadMessageIcon(boolean enable) {
		unreadMessageIcon = enable;
	}

	public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
		readReceiptTypes = types;
	}
}
