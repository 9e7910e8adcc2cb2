/*
 * Tests editing and deleting the user's own post from the first tab of the my-posts screen, and
 * the edit screen's refusals. postOf makes an account and publishes a post through a direct
 * backend call, returning its Noteid. stored reads that post from the backend's store under its
 * lock and returns null once the post is deleted. The host is driven through Robolectric shadows.
 * The editor is opened from the intent the host started, and its result is fed back by hand, since
 * Robolectric does not pass it back on its own.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.bean.MyNoteLeftBean;
import com.renranor.asforum.usercenter.mynote.EditForumActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteFragActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteLeftFragment_;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Editing my post and deleting it, from "my posts" (MyNoteFragActivity_'s first tab). */
@RunWith(AppTestRunner.class)
public class EditForumTest {

	/** A new account's new post. */
	static String postOf(String phone) {
		newUser(phone);
		Store.User me = user(phone);
		return (String) call("JUDGEMETHOD", "PublishNate", "Userid", me.userid, "Session", me.session,
				"Section_id", "sec1", "School_id", "s1", "Title", "原标题", "Content", "原内容").get("Noteid");
	}

	static Store.Post stored(String id) {
		Store store = TestBackend.get().store();
		// Reads under the store's monitor, as every store access in these tests does.
		synchronized (store) {
			return store.posts.get(id);
		}
	}

	@Test
	public void anEditedPostHoldsTheNewTextAndADeletedOneIsGone() throws Exception {
		String id = postOf("13610000021");
		MyNoteFragActivity_ host = open(MyNoteFragActivity_.class, MyNoteFragActivity_.intent(RuntimeEnvironment.getApplication()).get());
		ListView mine = UserListRows.list(UserListRows.viewOf(host, MyNoteLeftFragment_.class).findViewById(R.id.pulllistview));
		// The list fills when its request returns, and holds only the new account's one post.
		Await.until(() -> UserListRows.count(mine) == 1);

		// The row is reached through what the list shows, so the tap hits the edit button of the
		// visible first row.
		tap(UserListRows.shown(mine, 0).findViewById(R.id.edit_layout));
		Intent started = shadowOf(host).getNextStartedActivity();
		EditForumActivity_ e = open(EditForumActivity_.class, started);
		assertEquals("编辑帖子", text(e, R.id.title_tv));
		assertEquals("原标题", text(e, R.id.edt_title));
		type(e, R.id.edt_title, "新标题");
		type(e, R.id.edt_content, "新内容");
		click(e, R.id.right_btn);
		Await.until(e::isFinishing);
		// The backend already holds the new content once the editor finishes.
		assertEquals("新内容", stored(id).content);
		// Handing the editor's result code to the host makes it reload, and the wait then sees the
		// new title in the single row.
		shadowOf(host).receiveResult(started, shadowOf(e).getResultCode(), null);
		Await.until(() -> UserListRows.count(mine) == 1 && "新标题".equals(UserListRows.text(mine, 0, R.id.title)));

		tap(UserListRows.shown(mine, 0).findViewById(R.id.delete_layout));
		// Deleting the only post leaves the list empty, which it reports with the no-more-posts
		// toast.
		awaitToast("暂无更多帖子");
		assertEquals(null, stored(id));
		assertEquals(0, UserListRows.count(mine));
	}

	@Test
	public void anEmptyTitleAndAnotherUsersPostAreRefusedAndBackCloses() throws Exception {
		String theirs = postOf("13610000023");
		// The post belongs to the first account, while the editor acts for the second, so the save
		// is refused as someone else's post.
		newUser("13610000022");
		MyNoteLeftBean bean = new MyNoteLeftBean();
		bean.setId(theirs);
		bean.setTitle("原标题");
		EditForumActivity_ e = open(EditForumActivity_.class, EditForumActivity_.intent(mine()).setNoteBean(bean).get());
		type(e, R.id.edt_title, "");
		click(e, R.id.right_btn);
		// The empty title is refused before any request, so its toast is there at once.
		assertEquals("请添加标题！", toast());

		type(e, R.id.edt_title, "改别人的");
		click(e, R.id.right_btn);
		awaitToast("只能操作自己的帖子");
		assertFalse(e.isFinishing());

		click(e, R.id.left_btn);
		assertTrue(e.isFinishing());
		// Back finishes the editor with RESULT_CANCELED, unlike a saved edit.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}
}
