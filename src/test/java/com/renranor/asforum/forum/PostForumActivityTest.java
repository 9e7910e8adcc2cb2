/*
 * Drives the post composer through PostScreens. compose logs in as 13800000001 at school s1 and
 * waits for the section spinner. Pictures and a video come back as activity results through
 * comeBack, and a voice clip is recorded through the popup's record button while the main looper's
 * clock is advanced. After publishing, note lists the section with NoteList and finds the post by
 * title, so the checks read what the backend stored rather than the screen.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.forum.PostScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.emoji.SounderFileUtil;
import com.renranor.asforum.forum.voice.RecordVoiceBtnController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Writing a post with pictures, a voice clip and a video. */
@RunWith(AppTestRunner.class)
public class PostForumActivityTest {

	@Test
	public void aPostWithPicturesVoiceAndVideoIsListedInItsSection() throws Exception {
		ActivityController<PostForumActivity_> c = compose();
		PostForumActivity_ a = c.get();
		Spinner sections = (Spinner) a.findViewById(R.id.spinner_type);
		// The spinner offers two sections. Choosing index 1 (学习交流) is why the post is later looked
		// up in sec2.
		assertEquals(Arrays.asList("校园杂谈", "学习交流"),
				Arrays.asList(sections.getItemAtPosition(0), sections.getItemAtPosition(1)));
		sections.setSelection(1);
		((EditText) a.findViewById(R.id.edt_title)).setText("期末互助");
		((EditText) a.findViewById(R.id.edt_content)).setText("一起复习");

		// two pictures from the picker, once the storage permission is granted
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		tap(grid, 0);
		// comeBack returns the picker's intent and delivers select_result with two cache files.
		// The grid then reaches three cells.
		Intent picker = comeBack(c, new Intent().putStringArrayListExtra("select_result",
				new ArrayList<String>(Arrays.asList(file("p1.png", "picture 1"), file("p2.png", "picture 2")))));
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		until(() -> grid.getAdapter().getCount() == 3);

		// a voice clip held for two seconds
		tap(a.findViewById(R.id.record_layout));
		RecordVoiceBtnController talk = (RecordVoiceBtnController) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.sounder_btn);
		// The touch goes down at time 0, and bytes are written at the path the controller names so
		// the clip has content. The looper then advances two seconds, and the touch lifts at 2000
		// ms, after which the play control appears.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		write(SounderFileUtil.getSounderFilePath(talk.getFileName()), "amr voice bytes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.yuying_play).getVisibility());

		recordVideo(c);
		assertEquals(View.VISIBLE, a.findViewById(R.id.thumbnail_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.add_btn).getVisibility());

		// Publishing must finish the composer and toast 发帖成功 before the backend is read.
		tap(a.findViewById(R.id.right_btn));
		until(a::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> post = note("sec2", "期末互助");
		assertEquals("一起复习", post.get("Content"));
		// The backend holds both pictures, an http address for the voice clip, and a .mp4 address
		// for the video.
		assertEquals(2, ((List<?>) post.get("Pic")).size());
		assertTrue(String.valueOf(post.get("Voice")).startsWith("http"));
		assertTrue(String.valueOf(post.get("Video")).endsWith(".mp4"));
	}

	@Test
	public void aDeletedVideoIsNotSent() throws Exception {
		ActivityController<PostForumActivity_> c = compose();
		PostForumActivity_ a = c.get();
		((EditText) a.findViewById(R.id.edt_title)).setText("视频删掉了");
		recordVideo(c);
		// Tapping play_btn after recording removes the video: thumbnail and play button go away
		// and add_btn returns.
		tap(a.findViewById(R.id.play_btn));
		assertEquals(View.GONE, a.findViewById(R.id.thumbnail_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.play_btn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_btn).getVisibility());

		tap(a.findViewById(R.id.right_btn));
		until(a::isFinishing);
		// The spinner is left at its first entry, so the post lands in sec1, with an empty Video
		// field.
		assertEquals("", note("sec1", "视频删掉了").get("Video"));
	}

	@Test
	public void anEmptyTitleIsRefusedAndTheServersRefusalIsShown() {
		PostForumActivity_ a = compose().get();
		View publish = a.findViewById(R.id.right_btn);
		// The empty title is refused before anything is sent.
		tap(publish);
		assertEquals("请添加标题！", ShadowToast.getTextOfLatestToast());

		// logged in again elsewhere: the stored session is no longer valid
		TestBackend.call("JUDGEMETHOD", "UserLogin", "number", "13800000001", "password", "123456", "login_type", "1");
		((EditText) a.findViewById(R.id.edt_title)).setText("发不出去");
		tap(publish);
		until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> note(String section, String title) {
		for (Map<String, Object> n : (List<Map<String, Object>>) TestBackend.call("JUDGEMETHOD", "NoteList", "Section_id", section,
				"School_id", "s1", "Flag", "1").get("Note")) {
			if (title.equals(n.get("Title"))) {
				return n;
			}
		}
		throw new AssertionError("not listed: " + title);
	}
}
