package com.renranor.asforum.rong;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.bean.FindBusinessBean;
import com.renranor.asforum.forum.FindBusinessDetialActivity_;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.rong.activity.ConversationActivity;
import com.renranor.asforum.rong.activity.ConversationListActivity;
import com.renranor.asforum.view.HomeFragmentActivity_;
import com.renranor.asforum.view.LoginActivity_;

import io.rong.imlib.model.Conversation;

import java.util.Locale;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A conversation opened from a post or a company, and the IM's push opening the app. */
@RunWith(AppTestRunner.class)
public class ConversationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aChatWithAPostsAuthorOrACompanysStaffIsTitledWithTheirName() throws Exception {
		TestLogin.as("13800000001");
		ForumDetialActivity_ post = Chats.post("n2", "小红");
		// Entry 1 of the author menu is "与TA聊天"; Chats.open taps it a second time if the first tap
		// only reconnected the IM.
		ConversationActivity chat = Chats.open(post, () -> Chats.contact(post, 1)); // 与TA聊天
		assertEquals("小红", Chats.title(chat));
		// The title bar's left button closes the chat.
		tap(chat.findViewById(R.id.left_btn));
		assertTrue(chat.isFinishing());

		// The company is built by the test; the detail screen fetches its staff, and the wait
		// needs the adapter to exist and hold exactly one row.
		FindBusinessBean company = new FindBusinessBean();
		company.id = "co1";
		company.name = "星火科技";
		FindBusinessDetialActivity_ detail = Robolectric.buildActivity(FindBusinessDetialActivity_.class,
				FindBusinessDetialActivity_.intent(app).businessBean(company).get()).setup().get();
		AdapterView<?> staff = (AdapterView<?>) detail.findViewById(R.id.noScrollListView);
		Await.until(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 1);
		assertEquals("客服小王", Chats.title(Chats.open(detail, () -> tap(staff, 0))));

		// For a system conversation the title shown is "系统消息", not the address's title parameter
		// y.
		Uri system = Uri.parse("rong://" + app.getPackageName() + "/conversation/system?targetId=x&title=y");
		assertEquals("系统消息", Chats.title(Chats.show(new Intent(Intent.ACTION_VIEW, system))));

		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR")); // a phone in Turkish upper-cases "private" to "PRİVATE"
		try {
			// Chats.show asserts that this address still resolves to ConversationActivity with the
			// kit's fragment. The finally restores the default locale so later tests in the same
			// JVM keep theirs.
			Chats.show(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app.getPackageName() + "/conversation/private?targetId=u2")));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void tappingAChatPushAsksToLogInOrConnectsAndOpensTheHome() throws Exception {
		// Without a login the push leads to LoginActivity_; after TestLogin it leads to home and
		// the IM ends up connected.
		assertEquals(LoginActivity_.class.getName(), pushOpens());
		TestLogin.as("13800000001");
		assertEquals(HomeFragmentActivity_.class.getName(), pushOpens());
		assertTrue(Chats.connected());
	}

	/** The IM's push for a chat, tapped: the screen the conversation list router goes on to. */
	private String pushOpens() throws InterruptedException {
		// setPackage keeps the broadcast to the app's own receivers.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).setPackage(app.getPackageName())
				.putExtra("message", new PushNotificationMessage(Conversation.ConversationType.PRIVATE, "u2", "你好")));
		// Running the main looper lets the receiver handle the broadcast and start the router
		// before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent router = shadowOf(app).getNextStartedActivity();
		assertEquals(ConversationListActivity.class.getName(), app.getPackageManager().resolveActivity(router, 0).activityInfo.name);
		ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class, router).setup().get();
		// The router finishes itself after starting the next screen, so its own next started
		// intent names where the push leads.
		Await.until(list::isFinishing);
		return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
	}
}
