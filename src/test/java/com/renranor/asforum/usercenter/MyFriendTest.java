/*
 * Tests the friends screen opened from the mine tab. This covers the chat-records tab, which hosts
 * the IM conversation list and reconnects, and the friend list, filled from friends added in the
 * app or through the backend. It also covers opening a chat from a row and deleting a friend by
 * swiping a row open. friendList switches to the list tab and waits for a given row count.
 * swipeOpen sends a leftward drag through the host window and asserts that the row's SwipeLayout
 * ended open. The deletion tests then read the backend's user records to see which friend was
 * removed.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.frames;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.rong.Chats;
import com.renranor.asforum.usercenter.myfriend.MyFriendActivity_;
import com.renranor.asforum.usercenter.myfriend.MyFriendListFragment_;
import com.renranor.asforum.usercenter.myfriend.MyFriendrecordFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** My friends as the mine tab opens them: the chat records, the friend list, a chat, a delete. */
@RunWith(AppTestRunner.class)
public class MyFriendTest {

	static MyFriendActivity_ myFriends() {
		return open(MyFriendActivity_.class, MyFriendActivity_.intent(mine()).get());
	}

	/** The friend-list tab, once it shows that many rows. */
	static ListView friendList(MyFriendActivity_ host, int rows) throws InterruptedException {
		click(host, R.id.friendlist);
		frames(host);
		ListView list = UserListRows.list(UserListRows.viewOf(host, MyFriendListFragment_.class).findViewById(R.id.listView));
		Await.until(() -> UserListRows.count(list) == rows);
		return list;
	}

	/** Opens a row as a finger does, a drag to the left across it through the window, until it rests open. */
	static void swipeOpen(MyFriendActivity_ host, View row) {
		int[] at = new int[2];
		// Window coordinates are used because the events go to the whole activity, which routes
		// them down to the row.
		row.getLocationInWindow(at);
		// The drag starts 10 px inside the row's right edge, at its vertical middle.
		float x = at[0] + row.getWidth() - 10;
		float y = at[1] + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Twenty-one events spaced 10 ms and 10 px apart: a DOWN, 19 MOVEs and an UP, 200 px of
		// leftward drag in all.
		for (int i = 0; i <= 20; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, x - i * 10, y, 0);
			host.dispatchTouchEvent(event);
			// Each obtained event is recycled once it has been dispatched.
			event.recycle();
		}
		// Lets the swipe finish settling before checking that the row is open.
		frames(host);
		assertTrue(((SwipeLayout) row.findViewById(R.id.swipe)).isOpen());
	}

	@Test
	public void theChatRecordsTabShowsTheConversationsAndReconnectsALostIm() throws Exception {
		TestLogin.as("13800000001");
		MyFriendActivity_ host = myFriends();
		// Finds the records tab by type among the host's fragments; the conversation list is a
		// child fragment in its rong_content container.
		Fragment records = host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFriendrecordFragment).findFirst().get();
		assertTrue(records.getChildFragmentManager().findFragmentById(R.id.rong_content) instanceof ConversationListFragment);
		// the IM drops the connection (the stand-in: a connect it refuses); back on the tab it reconnects
		RongIM.connect("", new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
			}

			@Override
			public void onSuccess(String userId) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		// Runs what the connect queued on the main looper, so Chats.connected reflects it before
		// the assert.
		ShadowLooper.idleMainLooper();
		assertFalse(Chats.connected());
		// Switches to the list tab and back to records, and the wait then allows the reconnect to
		// complete.
		click(host, R.id.friendlist);
		click(host, R.id.friendrecord);
		Await.until(Chats::connected);
	}

	@Test
	public void aFriendAddedFromAPostIsListedAndOpensAChatWithTheirName() throws Exception {
		newUser("13717170001");
		ForumDetialActivity_ post = Chats.post("n2", "小红");
		Chats.contact(post, 0); // 添加好友
		awaitToast("添加好友成功");

		// Opened after the add, so the list loads with the new friend in it.
		MyFriendActivity_ host = myFriends();
		ListView list = friendList(host, 1);
		assertEquals("小红", UserListRows.text(list, 0, R.id.friendname));
		assertEquals("V2", UserListRows.text(list, 0, R.id.friendgrade));
		// Tapping the row's layout_01 opens the chat, whose title is the friend's name.
		assertEquals("小红", Chats.title(Chats.open(host,
				() -> tap(UserListRows.shown(list, 0).findViewById(R.id.layout_01)))));
	}

	@Test
	public void deletingAFriendInAScrolledListRemovesThatFriend() throws Exception {
		// Twelve accounts to befriend, with numbers ending 10 through 21.
		for (int i = 10; i < 22; i++) {
			newUser("137171700" + i);
		}
		newUser("13717170002");
		Store.User me = user("13717170002");
		for (int i = 10; i < 22; i++) {
			call("JUDGEMETHOD", "AddFriend", "userid", me.userid, "session", me.session, "friend_userid", user("137171700" + i).userid);
		}
		MyFriendActivity_ host = myFriends();
		// Twelve friends, but the list first shows 10, so it pages.
		ListView list = friendList(host, 10);
		for (int i = 0; i < 6; i++) { // scrolled by the user: rows leave at the top and come back in at the bottom
			// Each step scrolls a third of the list's height and idles the looper, so recycled
			// rows are rebound before the next step.
			list.scrollListBy(list.getHeight() / 3);
			ShadowLooper.idleMainLooper();
		}
		// The last visible row, footers skipped, is one that the scrolling has recycled and
		// rebound.
		View last = list.getChildAt(list.getChildCount() - 1 - list.getFooterViewsCount());
		// The name is read before the swipe, and the removed friend is looked up from it
		// afterward.
		String name = ((TextView) last.findViewById(R.id.friendname)).getText().toString();
		swipeOpen(host, last);
		tap(last.findViewById(R.id.delete));
		awaitToast("删除好友成功");
		// After the delete the list reloads to 10 rows again, and find returns -1 because the
		// deleted name is no longer among them.
		Await.until(() -> UserListRows.count(list) == 10);
		assertEquals(-1, UserListRows.find(list, R.id.friendname, name));
		// the row's friend, not the one the row was first built for
		assertFalse(user("13717170002").friends.contains(user("1371717" + name.substring(2)).userid));
		// Twelve friends less the deleted one leaves 11.
		assertEquals(11, user("13717170002").friends.size());
	}

	@Test
	public void aRefusedDeleteOrListShowsTheServersMessage() throws Exception {
		newUser("13717170003");
		Store.User me = user("13717170003");
		// u2 is added through the backend directly, so the list shows one friend.
		call("JUDGEMETHOD", "AddFriend", "userid", me.userid, "session", me.session, "friend_userid", "u2");
		MyFriendActivity_ host = myFriends();
		ListView list = friendList(host, 1);
		// logged in again elsewhere: the stored session is no longer valid
		call("JUDGEMETHOD", "UserLogin", "number", "13717170003", "password", "123456", "login_type", "1");
		View row = UserListRows.shown(list, 0);
		swipeOpen(host, row);
		tap(row.findViewById(R.id.delete));
		awaitToast("请先登录");
		// The refused delete leaves the friendship in the backend.
		assertTrue(user("13717170003").friends.contains("u2"));

		// A new host's list request carries the stale session, so the refusal appears in the empty
		// view.
		MyFriendActivity_ again = myFriends();
		click(again, R.id.friendlist);
		TextView error = (TextView) UserListRows.viewOf(again, MyFriendListFragment_.class).findViewById(R.id.progress_empty);
		Await.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("请先登录", error.getText().toString());
	}
}
