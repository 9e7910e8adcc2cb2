/*
 * Tests the my-comments tab of the my-posts screen and the screen that lists my comments on one
 * post. commenter makes an account that comments on its own new post through the backend.
 * myComments opens the host and switches to the comments tab, and posts reaches that tab's list.
 * openFirst waits for the single post, taps it, and opens the comment screen from the intent the
 * host started. Results are handed back to the host by hand, and a relogin through the backend
 * makes the stored session stale for the refusal test.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.frames;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.usercenter.mynote.MyCommentsActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteFragActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteRightFragment_;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The posts I commented on, my comments on one, deleting one. */
@RunWith(AppTestRunner.class)
public class MyCommentsTest {

	/** A new account that commented on its new post. */
	static void commenter(String phone) {
		newUser(phone);
		Store.User me = user(phone);
		String post = (String) call("JUDGEMETHOD", "PublishNate", "Userid", me.userid, "Session", me.session,
				"Section_id", "sec1", "School_id", "s1", "Title", "评论去向", "Content", "x").get("Noteid");
		call("JUDGEMETHOD", "PublishComment", "Userid", me.userid, "Session", me.session, "Noteid", post, "Content", "我的看法");
	}

	/** "My posts" as the mine tab opens it, turned to its "my comments" tab. */
	static FragmentActivity myComments() {
		MyNoteFragActivity_ host = open(MyNoteFragActivity_.class, MyNoteFragActivity_.intent(RuntimeEnvironment.getApplication()).get());
		click(host, R.id.evluanote);
		// Called after the click so the tab switch has taken effect before the tab's fragment is
		// looked up.
		frames(host);
		return host;
	}

	static ListView posts(FragmentActivity host) {
		return UserListRows.list(UserListRows.viewOf(host, MyNoteRightFragment_.class).findViewById(R.id.pulllistview));
	}

	static MyCommentsActivity_ openFirst(FragmentActivity host, ListView posts) throws InterruptedException {
		// The account commented on one post only, so the tab shows exactly one row.
		Await.until(() -> UserListRows.count(posts) == 1);
		UserListRows.tap(posts, 0);
		// Robolectric records the started intent instead of showing the screen, so the comment
		// screen is opened from that intent here.
		MyCommentsActivity_ c = open(MyCommentsActivity_.class, shadowOf(host).getNextStartedActivity());
		// Waits for the one comment to load before the test touches it.
		Await.until(() -> UserListRows.count(UserListRows.list(c.findViewById(R.id.listview))) == 1);
		return c;
	}

	@Test
	public void deletingMyOnlyCommentEmptiesItAndTheListOfPostsOnReturn() throws Exception {
		commenter("13610000011");
		FragmentActivity host = myComments();
		ListView posts = posts(host);
		MyCommentsActivity_ c = openFirst(host, posts);
		assertEquals("评论去向", UserListRows.text(posts, 0, R.id.title));
		ListView comments = UserListRows.list(c.findViewById(R.id.listview));
		assertEquals("我的评论", text(c, R.id.title_tv));
		assertEquals("我的看法", UserListRows.text(comments, 0, R.id.item_content));

		tap(UserListRows.shown(comments, 0).findViewById(R.id.delete_layout));
		// Once the server accepts the delete, the row leaves the list in place.
		Await.until(() -> UserListRows.count(comments) == 0);

		click(c, R.id.left_btn);
		// The host started the comment screen for a result, so the intent is taken from that
		// record and receiveResult can match it.
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		// Handing back the comment screen's code and intent makes the host reload its posts, now
		// none, with the no-more-comments toast.
		shadowOf(host).receiveResult(started, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		awaitToast("暂无更多评论");
		assertEquals(0, UserListRows.count(posts));
	}

	@Test
	public void aRefusedDeleteKeepsTheCommentAndARefusedListIsShownOnThePage() throws Exception {
		commenter("13610000012");
		FragmentActivity host = myComments();
		MyCommentsActivity_ c = openFirst(host, posts(host));
		// logged in again elsewhere: the stored session is no longer valid
		call("JUDGEMETHOD", "UserLogin", "number", "13610000012", "password", "123456", "login_type", "1");
		ListView comments = UserListRows.list(c.findViewById(R.id.listview));
		// The delete goes out with the stale session, so the refusal toast shows and the comment
		// stays listed.
		tap(UserListRows.shown(comments, 0).findViewById(R.id.delete_layout));
		awaitToast("请先登录");
		assertEquals(1, UserListRows.count(comments));

		// A fresh host shows the refused list request in the tab's empty view.
		FragmentActivity again = myComments();
		TextView error = (TextView) UserListRows.viewOf(again, MyNoteRightFragment_.class).findViewById(R.id.progress_empty);
		Await.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("请先登录", error.getText().toString());
	}
}
