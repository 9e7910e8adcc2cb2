/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.imlib.RongIMClient;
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

	private RongIM() {
	}

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
	}

	public void setMessageAttachedUserInfo(boolean attached) {
	}

	public void enableNewComingMessageIcon(boolean enable) {
	}

	public void enableUnreadMessageIcon(boolean enable) {
	}

	public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
	}

	/** See RongIMClient.connect: a non-empty token connects, an empty one is a wrong token. */
	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus();
	}

	/** The connected client, or null while not connected. */
	public RongIMClient getRongIMClient() {
		if (getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			return RongIMClient.getInstance();
		}
		return null;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
	}

	/**
	 * No messages are stored in this stand-in, so a conversation has no latest message. Fails with
	 * IPC_DISCONNECT while not connected.
	 */
	public void getConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Conversation> callback) {
		if (getRongIMClient() == null) {
			callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
		} else {
			callback.onSuccess(new Conversation());
		}
	}

	/**
	 * Opens the app's conversation screen the way the kit does: a VIEW intent on
	 * rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.., which the app's manifest routes.
	 */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		if (context == null || type == null || TextUtils.isEmpty(targetId)) {
			throw new IllegalArgumentException();
		}
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
