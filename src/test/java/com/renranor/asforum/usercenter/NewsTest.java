/*
 * Checks the news centre, which lists push messages from the local database, and the news detail
 * screen. Before each test the user is logged in and the push table is emptied. push writes a
 * message through the DAO, then posts an event on the default EventBus so that an open centre
 * reloads. Tapping a row starts the detail screen, and its intent is read from the centre's shadow
 * and opened.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.database.DatabaseHelper;
import com.renranor.asforum.database.PushMessageDao;
import com.renranor.asforum.entities.LabelEntity;
import com.renranor.asforum.entities.PushMessageEntity;
import com.renranor.asforum.usercenter.news.NewsCenterActivity_;
import com.renranor.asforum.usercenter.news.NewsDetailActivity_;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The news centre (push messages stored as jpush/MyReceiver stores them) and a news item. */
@RunWith(AppTestRunner.class)
public class NewsTest {

	/**
	 * Runs before each test so that messages stored by earlier tests do not show up in the list.
	 */
	@Before
	public void noMessagesStored() throws Exception {
		TestLogin.as("13800000001");
		// The push table lives in the per-user database file named here. A delete builder with no
		// where clause deletes every row.
		Dao<PushMessageEntity, Integer> stored = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), "u1.db")
				.getDao(PushMessageEntity.class);
		stored.deleteBuilder().delete();
	}

	/** Stores a push as MyReceiver does and announces it the way it does. */
	static void push(String type, String id, String title, String content, String datetime) {
		PushMessageEntity m = new PushMessageEntity();
		m.type = type;
		m.messageid = id;
		m.title = title;
		m.content = content;
		m.datetime = datetime;
		new PushMessageDao(RuntimeEnvironment.getApplication()).insert(m);
		// The event carries an empty label. Only a centre that is already open receives it, which
		// the first test relies on to see new rows without reopening.
		EventBus.getDefault().post(new LabelEntity(""));
	}

	static NewsCenterActivity_ centre() {
		// builderForFragment starts the centre from the mine fragment, as that tab does.
		return open(NewsCenterActivity_.class, NewsCenterActivity_.builderForFragment(mine()).get());
	}

	static NewsDetailActivity_ detail(Activity centre, ListView list, int row) {
		// Each call takes the next intent the centre started, so it opens the detail for the row
		// just tapped.
		UserListRows.tap(list, row);
		return open(NewsDetailActivity_.class, shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void arrivingMessagesAreListedNewestFirstAndOpenTheirDetail() throws Exception {
		NewsCenterActivity_ a = centre();
		// With no stored messages, the empty view is visible and shows the no-messages text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_empty).getVisibility());
		assertEquals("暂无消息！", text(a, R.id.progress_empty));

		push("1", "nw1", "系统通知", "欢迎", "20240301100000");
		// A type 2 message has no id and no title, and the list shows it under a fixed reminder
		// title instead.
		push("2", "", "", "你的帖子有新评论", "20240302120000");
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Both pushes arrived while the centre was open, so the list updated from the events
		// alone.
		assertEquals(2, UserListRows.count(list));
		// Newest first: the reminder has the later datetime, so it is row 0, and its datetime
		// string shows as month and day only.
		assertEquals("提醒消息", UserListRows.text(list, 0, R.id.newstitle));
		assertEquals("03月02日", UserListRows.text(list, 0, R.id.newstime));
		assertEquals("系统通知", UserListRows.text(list, 1, R.id.newstitle));

		// A system message fetches its text from the backend by message id, so the detail is
		// awaited; the text differs from the stored push content.
		NewsDetailActivity_ news = detail(a, list, 1);
		Await.until(() -> "欢迎使用校园论坛".equals(text(news, R.id.newsdetail)));
		assertEquals("系统通知", text(news, R.id.comenews));
		// A system message shows its datetime as a full date followed by hours and minutes.
		assertEquals("2024-03-01 10:00", text(news, R.id.time_tv));

		// A reminder shows its stored content and short date directly, so there is nothing to wait
		// for.
		NewsDetailActivity_ reminder = detail(a, list, 0);
		assertEquals("提醒消息", text(reminder, R.id.comenews));
		assertEquals("03月02日", text(reminder, R.id.time_tv));
		assertEquals("你的帖子有新评论", text(reminder, R.id.newsdetail));
	}

	@Test
	public void aNewsItemTheServerLacksShowsItsMessage() throws Exception {
		// Stored before the centre opens, so no event is needed; the backend has no item for this
		// id.
		push("1", "gone", "旧通知", "", "20240301100000");
		NewsCenterActivity_ a = centre();
		NewsDetailActivity_ news = detail(a, (ListView) a.findViewById(R.id.listView), 0);
		// The backend's reply for the missing item is shown in the detail's empty view.
		Await.until(() -> news.findViewById(R.id.progress_empty).getVisibility() == View.VISIBLE);
		assertEquals("消息不存在", text(news, R.id.progress_empty));
	}
}
