package com.renranor.asforum.rong;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.rong.activity.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A chat opened from a screen (RongIM.startConversation) and shown where the manifest routes it. */
public final class Chats {

	private Chats() {
	}

	/**
	 * Does the tap that opens the chat; a tap while the IM is disconnected only reconnects, so the
	 * user taps again once it is connected. Gives the conversation screen.
	 */
	public static ConversationActivity open(Activity from, Runnable tap) throws InterruptedException {
		tap.run();
		Intent chat = shadowOf(from).getNextStartedActivity();
		if (chat == null) {
			Await.until(Chats::connected);
			tap.run();
			chat = shadowOf(from).getNextStartedActivity();
		}
		return show(chat);
	}

	/** The screen the manifest routes that conversation address to, with the kit's fragment in it. */
	public static ConversationActivity show(Intent chat) {
		assertEquals(ConversationActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity c = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.rong_content) instanceof ConversationFragment);
		return c;
	}

	/** The post as a list opens it, once its author's name is shown. */
	public static ForumDetialActivity_ post(String id, String author) throws InterruptedException {
		ForumDetialActivity_ post = Robolectric.buildActivity(ForumDetialActivity_.class,
				ForumDetialActivity_.builder(RuntimeEnvironment.getApplication()).withForumId(id).withFlag("0").get()).setup().get();
		Await.until(() -> author.equals(((TextView) post.findViewById(R.id.item_name)).getText().toString()));
		return post;
	}

	/** Long press on the post's author, then that entry of the menu: 0 添加好友, 1 与TA聊天. */
	public static void contact(ForumDetialActivity_ post, int entry) {
		post.findViewById(R.id.author_img).performLongClick();
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview), entry);
	}

	public static String title(ConversationActivity c) {
		return ((TextView) c.findViewById(R.id.title_tv)).getText().toString();
	}

	public static boolean connected() {
		return RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}
}
