/*
 * Feeds pushes through PushDelivery and checks what the app does with them. It looks at the rows
 * stored in PushMessageDao, the notifications posted to NotificationManager, the activities a
 * tapped notification starts, and the sound flag set by the voice setting. Before each test, a
 * user logs in and the PushMessageEntity table in that user's database is emptied, so every count
 * starts at zero. Delivery is asynchronous, so the tests idle the main looper before reading the
 * database or a list.
 */
package com.renranor.asforum.jpush;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.PushDelivery;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.database.PushMessageDao;
import com.renranor.asforum.database.DatabaseHelper;
import com.renranor.asforum.entities.PushMessageEntity;
import com.renranor.asforum.usercenter.VoiceSettingActivity_;
import com.renranor.asforum.usercenter.news.NewsCenterActivity_;
import com.renranor.asforum.view.HomeFragmentActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Pushes from the JPush stand-in reach jpush/MyReceiver through the manifest. */
@RunWith(AppTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedInWithNoMessages() throws Exception {
		TestLogin.as("13800000001");
		// Deleting through the DAO's delete builder empties the table but keeps it, so later
		// inserts still work.
		DatabaseHelper.getInstance(app, "u1.db").getDao(PushMessageEntity.class).deleteBuilder().delete();
	}

	private Notification shown(int id) {
		// Reads back the notification posted under that id from the NotificationManager shadow.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void pushesAreStoredAndTappingOneOpensTheNewsWhichTakesInTheNextOne() throws Exception {
		// A notification push whose extras have type 1 is a news item; the returned id is the one
		// it is posted under.
		int id = PushDelivery.notification(app, 1, "校园论坛", "系统通知",
				"{\"type\":\"1\",\"id\":\"nw1\",\"title\":\"系统通知\",\"content\":\"欢迎\"}");
		// A message push with type 2 is stored too, which makes two rows.
		PushDelivery.message(app, "", "", "{\"type\":\"2\",\"content\":\"你的帖子有新评论\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(2, new PushMessageDao(app).queryAll().size());

		// Sending the PendingIntent is what a tap on the notification does.
		shown(id).contentIntent.send();
		ShadowLooper.idleMainLooper();
		// started together: the news centre over the home screen (Robolectric reports the top one first)
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsCenterActivity_.class.getName(), opened.getComponent().getClassName());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeFragmentActivity_.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP on the home intent drops any screens above an existing home
		// screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		NewsCenterActivity_ news = Robolectric.buildActivity(NewsCenterActivity_.class, opened).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listView);
		// The news centre lists both stored pushes.
		assertEquals(2, list.getAdapter().getCount());

		// A push that arrives while the news centre is open is added to its list without reopening
		// it, so the count goes from 2 to 3.
		PushDelivery.notification(app, 1, "校园论坛", "新活动", "{\"type\":\"1\",\"id\":\"nw2\",\"title\":\"新活动\",\"content\":\"报名\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void theNotificationSoundFollowsTheSetting() {
		VoiceSettingActivity_ setting = Robolectric.buildActivity(VoiceSettingActivity_.class,
				VoiceSettingActivity_.intent(app).get()).setup().get();
		CheckBox sound = (CheckBox) setting.findViewById(R.id.sound_cb);
		// The array is built once, before the first tap: with the box unchecked it is {true,
		// false}. Each tap flips the box, so the first notification is expected with sound and the
		// second without.
		for (boolean on : new boolean[] {!sound.isChecked(), sound.isChecked()}) {
			tap(sound);
			int id = PushDelivery.notification(app, 1, "校园论坛", "有新消息", "{\"type\":\"2\"}");
			assertEquals(on, (shown(id).defaults & Notification.DEFAULT_SOUND) != 0);
			// Vibration is set whatever the sound setting is.
			assertTrue((shown(id).defaults & Notification.DEFAULT_VIBRATE) != 0);
		}
	}

	@Test
	public void pushesWithoutOrWithBadExtrasAreNotStored() {
		// The four cases cover missing extras on a notification, missing extras on a message,
		// extras that are not JSON, and a raw broadcast with no extras at all.
		PushDelivery.notification(app, 1, "校园论坛", "无附加字段", null);
		PushDelivery.message(app, "标题", "内容", null);
		PushDelivery.message(app, "标题", "内容", "not json");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(0, new PushMessageDao(app).queryAll().size());
	}
}
