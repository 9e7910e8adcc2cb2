/*
 * Exercises the forum post screen against posts and comments seeded straight into the backend's
 * store: comment paging, pictures and voice, comments with a picture, a face or a voice clip,
 * replies, likes, and the author's long-press menu. The seeding helpers lock the store because the
 * backend handles requests alongside the tests; open() waits until the post title is filled in
 * and, if asked, for the first comment page. Popups, toasts and started intents are read through
 * Robolectric shadows after the main looper has been idled.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.popup;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.emoji.AnimatedFrameDrawable;
import com.renranor.asforum.emoji.AnimatedImageSpan;
import com.renranor.asforum.emoji.SounderFileUtil;
import com.renranor.asforum.enlargepicture.ImagePagerActivity_;
import com.renranor.asforum.forum.voice.RecordVoiceBtnController;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A post and its comments, commenting and replying, liking, the author as a friend or chat partner. */
@RunWith(AppTestRunner.class)
public class ForumDetailTest {

	/**
	 * Compressing an empty 8x8 bitmap gives valid PNG bytes, used both as stored post pictures and
	 * as the picked comment picture.
	 */
	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The post as the section list opens it, once it is shown (and its first comment page, if asked). */
	static ForumDetialActivity_ open(String id, boolean comments) {
		ForumDetialActivity_ d = FormScreens.open(ForumDetialActivity_.class,
				ForumDetialActivity_.builder(RuntimeEnvironment.getApplication()).withForumId(id).withFlag("0").get());
		// The title view stays empty until the post's reply arrives, so non-empty text marks the
		// post as loaded.
		until(() -> text(d, R.id.item_title).length() > 0);
		if (comments) {
			loaded(d, R.id.noScrolllsitview);
		}
		return d;
	}

	static Store.Comment comment(Store.Post post, String author, String content) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.Comment c = new Store.Comment();
			c.id = store.nextId("m");
			c.targetId = post.id;
			c.authorId = author;
			c.content = content;
			c.time = System.currentTimeMillis();
			// Putting the comment in the store's map, keyed by its new id, is what lets the
			// backend return it for the post.
			store.comments.put(c.id, c);
			return c;
		}
	}

	static Store.Comment last(Store.Post post) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			// reduce((a, b) -> b) keeps the last matching comment in the map's iteration order;
			// get() throws if the post has no comments.
			return store.comments.values().stream().filter(c -> c.targetId.equals(post.id)).reduce((a, b) -> b).get();
		}
	}

	/** Opens the comment box with that view; gives its window. */
	static View commentBox(View opener) {
		click(opener);
		PopupWindow box = popup();
		assertTrue(box.isShowing());
		return box.getContentView();
	}

	static void send(View box, String text) {
		type(box, R.id.comment_edt, text);
		click(box.findViewById(R.id.send_btn));
	}

	@Test
	public void aPostShowsItsTextPicturesAndVoiceAndItsCommentsPageByPage() {
		Store.Post post = ForumModuleTest.post("sec1", "u2", "周末去爬山");
		Store store = TestBackend.get().store();
		synchronized (store) {
			// Picture and voice are stored as backend files and what putFile returns is kept on
			// the post, so the screen fetches them from the backend.
			post.pics.add(store.putFile("post/hill.png", png()));
			post.voice = store.putFile("voice/hill.amr", "amr".getBytes());
		}
		// Eleven comments make one full page of 10 plus one on the next page, which the pull-up
		// below loads.
		for (int i = 1; i <= 11; i++) {
			comment(post, "u1", "评论" + i);
		}
		TestLogin.as("13800000001");
		ForumDetialActivity_ d = open(post.id, true);
		assertEquals("周末去爬山", text(d, R.id.title_tv));
		assertEquals("1阅读", text(d, R.id.read_num));
		// The author line shows the nickname of seeded user u2.
		assertEquals("小红", text(d, R.id.item_name));
		assertEquals("周末去爬山", text(d, R.id.item_content));
		AdapterView<?> comments = (AdapterView<?>) d.findViewById(R.id.noScrolllsitview);
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("1楼", text(row(comments, 0), R.id.item_position));
		assertEquals("评论1", text(row(comments, 0), R.id.item_content));
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) d.findViewById(R.id.pullToRefreshScrollView);
		// Pulling up requests the next comment page; the wait ends once the eleventh comment is in
		// the adapter, numbered "11楼".
		MallScreens.pullUp(pull);
		until(() -> comments.getAdapter().getCount() == 11);
		assertEquals("11楼", text(row(comments, 10), R.id.item_position));

		// The picture row's first child holds an inner view with id 0, and that view takes the
		// click.
		click(((ViewGroup) d.findViewById(R.id.layout_02)).getChildAt(0).findViewById(0));
		Intent viewer = next(d);
		assertEquals(ImagePagerActivity_.class.getName(), viewer.getComponent().getClassName());
		assertEquals(post.pics, viewer.getStringArrayListExtra("resIds"));

		// ShadowMediaPlayer plays only data sources registered with it; the voice URL is
		// registered with a 2000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ImageView voice = (ImageView) d.findViewById(R.id.yuying_play);
		assertEquals(View.VISIBLE, voice.getVisibility());
		click(voice);
		// Playback swaps the voice icon for an animation drawable; the progress bar must be hidden
		// by then.
		until(() -> voice.getDrawable() instanceof AnimationDrawable);
		assertEquals(View.GONE, d.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void aMissingPostShowsTheServersMessage() {
		ForumDetialActivity_ d = FormScreens.open(ForumDetialActivity_.class,
				ForumDetialActivity_.builder(RuntimeEnvironment.getApplication()).withForumId("n0").withFlag("0").get());
		// The id n0 matches no seeded post, so the server's message ends up in the empty view.
		until(() -> "帖子不存在或已删除".equals(text(d, R.id.progress_empty)));
	}

	@Test
	public void aCommentWithAPictureShowsAfterTheReloadAndAnEmptyOneIsRefused() throws IOException {
		Store.Post post = ForumModuleTest.post("sec1", "u2", "哪里自习好");
		TestLogin.as("13800000001");
		// Read-storage permission is granted up front so the picture button leads to the picker
		// whose for-result intent is answered below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		ForumDetialActivity_ d = open(post.id, false);
		View box = commentBox(d.findViewById(R.id.comment_layout));
		// a blank comment is not offered to send
		type(box, R.id.comment_edt, "  ");
		assertEquals(View.GONE, box.findViewById(R.id.send_btn).getVisibility());

		// The picture button sits in the panel opened by the more button, so they are clicked in
		// that order.
		click(box.findViewById(R.id.more_btn));
		click(box.findViewById(R.id.picture_btn));
		File picture = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(png());
		}
		// The picker is answered with a "select_result" list holding the temporary file's path;
		// the box's grid then shows one picture.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
		assertEquals(1, ((AdapterView<?>) box.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		EditText edit = (EditText) box.findViewById(R.id.comment_edt);
		edit.setText("图书馆三楼");
		// The cursor is moved to the end so the face tapped next follows the text, giving "图书馆三楼"
		// plus the face code.
		edit.setSelection(edit.length());
		click(box.findViewById(R.id.chat_face));
		ViewPager pages = (ViewPager) box.findViewById(R.id.face_viewpager);
		AdapterView<?> faces = (AdapterView<?>) MallScreens.page(pages, 0);
		tap(faces, 0);
		click(box.findViewById(R.id.send_btn));

		AdapterView<?> comments = loaded(d, R.id.noScrolllsitview);
		View row = row(comments, 0);
		TextView content = (TextView) row.findViewById(R.id.item_content);
		// The face travels as its code inside the text and is rendered back as one
		// AnimatedImageSpan over that code.
		assertEquals("图书馆三楼#[face/png/f_static_000.png]#", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), AnimatedImageSpan.class).length);
		assertEquals(1, ((AdapterView<?>) row.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		// The stored comment belongs to u1, the user logged in by phone 13800000001, and carries
		// one uploaded picture.
		Store.Comment stored = last(post);
		assertEquals("u1", stored.authorId);
		assertEquals(1, stored.pics.size());
	}

	@Test
	public void aFaceInACommentStopsMovingOnceThePostIsClosed() throws ReflectiveOperationException {
		Store.Post post = ForumModuleTest.post("sec1", "u2", "表情");
		comment(post, "u2", "开心#[face/png/f_static_000.png]#");
		ActivityController<ForumDetialActivity_> screen = Robolectric.buildActivity(ForumDetialActivity_.class,
				ForumDetialActivity_.builder(RuntimeEnvironment.getApplication()).withForumId(post.id).withFlag("0").get()).setup();
		TextView content = (TextView) MallScreens.shown(loaded(screen.get(), R.id.noScrolllsitview), 0).findViewById(R.id.item_content);
		AnimatedImageSpan face = ((Spanned) content.getText()).getSpans(0, content.length(), AnimatedImageSpan.class)[0];
		// The span's drawable and the drawable's frame listener are private, so reflection swaps
		// in a listener that counts frames.
		Field drawable = AnimatedImageSpan.class.getDeclaredField("drawable");
		drawable.setAccessible(true);
		Field listener = AnimatedFrameDrawable.class.getDeclaredField("listener");
		listener.setAccessible(true);
		AtomicInteger frames = new AtomicInteger();
		listener.set(drawable.get(face), (AnimatedFrameDrawable.FrameListener) frames::incrementAndGet);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(frames.get() > 0);

		// After destroy one idle second lets any already queued frame run; the count taken then
		// must stay the same over the following second.
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		int shown = frames.get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(shown, frames.get());
	}

	@Test
	public void aVoiceClipAndAReplyToACommentShowAfterTheReload() throws IOException {
		Store.Post post = ForumModuleTest.post("sec1", "u2", "失物招领");
		Store.Comment first = comment(post, "u2", "捡到一把伞");
		TestLogin.as("13800000001");
		ForumDetialActivity_ d = open(post.id, true);
		AdapterView<?> comments = (AdapterView<?>) d.findViewById(R.id.noScrolllsitview);

		// Opening the box from the first comment's reply view makes the sent text a reply, stored
		// with that comment as its parentId.
		View box = commentBox(MallScreens.shown(comments, 0).findViewById(R.id.response));
		send(box, "是我的，谢谢");
		// A reply shows in a second layout inside the same row, so the count stays 1 while
		// secontlayout turns visible.
		until(() -> comments.getAdapter().getCount() == 1
				&& View.VISIBLE == row(comments, 0).findViewById(R.id.secontlayout).getVisibility());
		assertEquals("是我的，谢谢", text(row(comments, 0), R.id.content));
		assertEquals("小明", text(row(comments, 0), R.id.nickname));
		assertEquals(first.id, last(post).parentId);

		box = commentBox(d.findViewById(R.id.comment_layout));
		click(box.findViewById(R.id.voice_btn));
		RecordVoiceBtnController hold = (RecordVoiceBtnController) box.findViewById(R.id.sounder_btn);
		// The button has no size in the test, so it is laid out 200x60 so that the touch at (10,
		// 10) lands inside it.
		hold.layout(0, 0, 200, 60);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The file the button records to is written by hand with an AMR header, so there is a clip
		// to upload on release.
		try (FileOutputStream mic = new FileOutputStream(SounderFileUtil.getSounderFilePath(hold.getFileName()))) {
			mic.write("#!AMR\n".getBytes());
		}
		// Idling 1.5 s between press and release gives the hold its duration before the release
		// sends it and closes the box.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(!popup().isShowing());
		until(() -> comments.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, row(comments, 1).findViewById(R.id.layout_02).getVisibility());
		// The second comment shows a visible voice row, and its stored voice path ends in .amr.
		assertTrue(last(post).voice.endsWith(".amr"));
	}

	@Test
	public void aLikeIsTakenBackByTheSecondTapAndNeedsALogin() {
		Store.Post post = ForumModuleTest.post("sec1", "u2", "为食堂点赞");
		// With login_flag false in preferences, tapping like starts the login screen instead of
		// sending.
		PrefsHelper.put("other", "login_flag", false);
		ForumDetialActivity_ d = open(post.id, false);
		click(d.findViewById(R.id.zan_layout));
		assertEquals(LoginActivity_.class.getName(), next(d).getComponent().getClassName());

		TestLogin.as("13800000001");
		// The post is reopened after logging in so the new screen is built with the login in
		// place.
		d = open(post.id, false);
		ImageView zan = (ImageView) d.findViewById(R.id.zan_img);
		click(d.findViewById(R.id.zan_layout));
		until(() -> "点赞成功".equals(toast()));
		// The like icon switches between zan023x (liked) and zan013x (not liked); the shadow
		// reports which resource the drawable came from.
		assertEquals(R.drawable.zan023x, shadowOf(zan.getDrawable()).getCreatedFromResId());
		// post is the object held in the store, so the like made through the backend is seen on it
		// without a reload.
		assertTrue(post.likes.contains("u1"));
		click(d.findViewById(R.id.zan_layout));
		until(() -> "已取消点赞".equals(toast()));
		assertEquals(R.drawable.zan013x, shadowOf(zan.getDrawable()).getCreatedFromResId());
		assertTrue(post.likes.isEmpty());
	}

	/** The IM stand-in's connection dropped (it is a process singleton): the first chat tap reconnects. */
	static void imDisconnected() {
		// Connecting again with callbacks that ignore every outcome leaves the IM client without
		// its earlier connection; the tests then expect the first chat tap to start nothing and
		// the second to open the conversation.
		RongIMClient.connect("", new RongIMClient.ConnectCallback() {
			public void onSuccess(String s) {
			}

			public void onError(RongIMClient.ErrorCode e) {
			}

			public void onTokenIncorrect() {
			}
		});
	}

	/** Long-presses the author's picture and picks that entry of the menu. */
	static void contact(ForumDetialActivity_ d, int entry) {
		d.findViewById(R.id.author_img).performLongClick();
		AdapterView<?> menu = (AdapterView<?>) popup().getContentView().findViewById(R.id.listview);
		// Entry 0 adds the author as a friend and entry 1 starts a chat, as the test below relies
		// on.
		tap(menu, entry);
		// Idling lets the menu action post its toast or start its intent before the caller reads
		// them.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theAuthorCanBeAddedAsAFriendOrChattedWithButNotOneself() {
		Store.Post theirs = ForumModuleTest.post("sec1", "u3", "客服在线");
		TestLogin.as("13800000001");
		ForumDetialActivity_ d = open(theirs.id, false);
		contact(d, 0);
		until(() -> "添加好友成功".equals(toast()));
		assertTrue(TestBackend.get().store().users.get("u1").friends.contains("u3"));

		imDisconnected();
		contact(d, 1);
		// This is the first chat tap after the reset, so no screen is started; the repeated tap
		// below opens the conversation with u3.
		assertEquals(null, next(d));
		contact(d, 1);
		Intent chat = next(d);
		assertEquals("u3", chat.getData().getQueryParameter("targetId"));
		assertEquals("客服小王", chat.getData().getQueryParameter("title"));

		Store.Post mine = ForumModuleTest.post("sec1", "u1", "我的帖子");
		d = open(mine.id, false);
		contact(d, 0);
		// On one's own post both entries are refused with a toast and start nothing.
		assertEquals("不能添加自己！", toast());
		contact(d, 1);
		assertEquals("无法联系！", toast());
	}
}
