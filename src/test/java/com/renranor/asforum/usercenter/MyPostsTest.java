/*
 * Checks the user's own posts list, which is the first tab fragment of the note host activity,
 * against the test backend. Posts are published straight through the backend service before the
 * screen opens. The list is then read page by page with pull-up loading, and a row is tapped into
 * the post detail. The helpers open the host, find the fragment's pull-to-refresh list and pull up
 * from its last row. The second test covers the empty list and the message shown after the session
 * has been replaced.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteFragActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteLeftFragment_;

import forumbackend.Store;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My posts (the first tab of MyNoteFragActivity_ as the mine tab opens it); edit and delete are EditForumTest's. */
@RunWith(AppTestRunner.class)
public class MyPostsTest {

	/**
	 * Started with the plain intent builder, with no extras, from the application context.
	 */
	static MyNoteFragActivity_ myPosts() {
		return open(MyNoteFragActivity_.class, MyNoteFragActivity_.intent(RuntimeEnvironment.getApplication()).get());
	}

	static PullToRefreshListView pull(MyNoteFragActivity_ host) {
		// The list lives inside a pager fragment, so it is found through that fragment's view
		// instead of the activity's.
		return (PullToRefreshListView) UserListRows.viewOf(host, MyNoteLeftFragment_.class).findViewById(R.id.pulllistview);
	}

	/** Pulls up at the end of the list (its loading footer can't be selected, so the last row is). */
	static void pullUp(PullToRefreshListView pull) {
		// The adapter count includes the header and footer. If the adapter holds one header, ten
		// rows and one footer, count is 12, and position 10 is the last selectable row.
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 2);
		// Lets the selection settle on the main looper before the pull gesture is simulated.
		ShadowLooper.idleMainLooper();
		MallScreens.pullUp(pull);
	}

	/** Posts "帖子1".."帖子n" as that user, the first with a picture (at a school and section other lists leave alone). */
	static void posts(String phone, int n) {
		// The user's id and current session, taken from the backend store, sign each publish call.
		Store.User me = user(phone);
		for (int i = 1; i <= n; i++) {
			// Section sec2 and school s3 keep these posts out of the lists that other tests check.
			Map<String, Object> p = TestBackend.params("JUDGEMETHOD", "PublishNate", "Userid", me.userid, "Session", me.session,
					"Section_id", "sec2", "School_id", "s3", "Title", "帖子" + i, "Content", "内容" + i);
			// Only the first post carries a picture URL served by the test backend, so the oldest
			// row, which is last in the list, has one picture.
			if (i == 1) {
				p.put("Pic", Collections.singletonList(TestBackend.get().baseUrl() + "/files/seed/n1.png"));
			}
			// Calls the service directly, without the app. Publish order makes post n the newest.
			TestBackend.get().service().invokeService(p);
		}
	}

	@Test
	public void myPostsAreListedNewestFirstByPagesAndOneOpensThePost() throws Exception {
		newUser("13717170101");
		posts("13717170101", 11);
		MyNoteFragActivity_ host = myPosts();
		PullToRefreshListView pull = pull(host);
		ListView list = UserListRows.list(pull);
		// The first page holds ten rows, and with eleven posts the newest, post 11, comes first.
		Await.until(() -> UserListRows.count(list) == 10);
		assertEquals("帖子11", UserListRows.text(list, 0, R.id.title));
		assertEquals("内容11", UserListRows.text(list, 0, R.id.content));

		// Pulling up loads the second page, which holds the one remaining post at index 10.
		pullUp(pull);
		Await.until(() -> UserListRows.count(list) == 11);
		View first = UserListRows.row(list, 10);
		assertEquals("帖子1", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The picture grid of the oldest post holds exactly the one picture it was published with.
		assertEquals(1, ((AdapterView<?>) first.findViewById(R.id.nogridView)).getAdapter().getCount());
		// Clears the recorded toasts so the next wait sees only the toast from the third page
		// request.
		ShadowToast.reset();
		pullUp(pull);
		// A third pull finds no more posts: the toast appears and the count stays at eleven.
		Await.until(() -> ShadowToast.showedToast("暂无更多帖子"));
		assertEquals(11, UserListRows.count(list));

		// tap adds the header count to the index, so index 10 is the eleventh data row.
		UserListRows.tap(list, 10);
		ForumDetialActivity_ post = open(ForumDetialActivity_.class, shadowOf(host).getNextStartedActivity());
		Await.until(() -> "帖子1".equals(text(post, R.id.item_title)));
	}

	@Test
	public void noPostsOrARefusedListAreShown() throws Exception {
		newUser("13717170102");
		// The fragment's pull list is unwrapped to its inner ListView so its rows can be counted.
		ListView none = UserListRows.list(pull(myPosts()));
		Await.until(() -> ShadowToast.showedToast("暂无更多帖子"));
		assertEquals(0, UserListRows.count(none));

		// logged in again elsewhere: the stored session is no longer valid
		call("JUDGEMETHOD", "UserLogin", "number", "13717170102", "password", "123456", "login_type", "1");
		// A fresh host makes a fresh request, and the error text lands in the fragment's empty
		// view.
		TextView error = (TextView) UserListRows.viewOf(myPosts(), MyNoteLeftFragment_.class).findViewById(R.id.progress_empty);
		Await.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("请先登录", error.getText().toString());
	}
}
