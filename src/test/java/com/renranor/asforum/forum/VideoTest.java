/*
 * Checks the two video paths of a post. A published post's video URL, read back from TestBackend,
 * plays in VideoFragment2_ inside a bare AppCompatActivity. A video recorded on the compose screen
 * is previewed in VideoFragment_ and then closed. The first test seeds the metadata retriever
 * shadow with a frame so that the player's thumbnail can be compared against it. It then starts
 * playback and releases JCVideoPlayer's static current player at the end. After fragment
 * transactions and taps, the tests drain the main looper so that the views they assert on exist.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.forum.PostScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.forum.video.VideoFragment_;
import com.renranor.asforum.forum.video.VideoFragment2_;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/** A post's video plays; a recorded video is previewed before posting. */
@RunWith(AppTestRunner.class)
public class VideoTest {

	@Test
	public void aPostsVideoShowsItsFirstFrameAndStartsOnTap() {
		// The URL comes from the backend's note detail, so the fragment gets the same string the
		// post's screen would pass it.
		String url = postedVideo();
		// Any small bitmap works here, because the check below uses sameAs(), which compares size,
		// config and pixels.
		Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
		// the frame the host's retriever gives for that URL (its getFrameAtTime() reads time 1)
		ShadowMediaMetadataRetriever.addFrame(url, new HashMap<String, String>(), 1, frame);

		// hosted as the post's screen (an AppCompatActivity) hosts it, in its video box
		AppCompatActivity post = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// commit() only schedules the transaction, so the looper idle below has to run before
		// findViewById can see the player.
		post.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, VideoFragment2_.builder().setPathUrl(url).build()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) post.findViewById(R.id.jc_video);
		assertEquals(url, player.url);
		// The thumbnail is filled in later, off this call, so until() polls until the drawable is
		// a BitmapDrawable holding exactly the seeded frame.
		until(() -> player.thumbImageView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) player.thumbImageView.getDrawable()).getBitmap().sameAs(frame));

		tap(player.startButton);
		// The player may first ask before playing on mobile data, and whether it does depends on
		// the reported network, so the dialog is confirmed only when one is there.
		AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
		if (mobileData != null) {
			tap(mobileData.getButton(DialogInterface.BUTTON_POSITIVE));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The start tap moves the player into its preparing state, and nothing in this test takes
		// the media any further than that.
		assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		// as the post's screen does when it pauses, so that the player doesn't stay current in later tests
		JCVideoPlayer.releaseAllVideos();
	}

	@Test
	public void aRecordedVideoIsPreviewedAndClosed() throws Exception {
		// recordVideo() needs the controller rather than the activity, and it returns the path the
		// preview is expected to load.
		ActivityController<PostForumActivity_> c = compose();
		PostForumActivity_ a = c.get();
		String path = recordVideo(c);
		tap(a.findViewById(R.id.thumbnail_img));
		shadowOf(Looper.getMainLooper()).idle();
		// The preview lives in the platform fragment manager, not the support one, under
		// mainLayout.
		assertTrue(a.getFragmentManager().findFragmentById(R.id.mainLayout) instanceof VideoFragment_);
		VideoView video = (VideoView) a.findViewById(R.id.video_view);
		assertEquals(path, shadowOf(video).getVideoURIString());
		// START shows that the preview begins playing as soon as it opens, with no further tap.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		tap(a.findViewById(R.id.btn_close));
		shadowOf(Looper.getMainLooper()).idle();
		// Close removes the fragment, so nothing is left in mainLayout.
		assertNull(a.getFragmentManager().findFragmentById(R.id.mainLayout));
	}

	/** The video URL of a post with a video, as the post's screen reads it from the backend. */
	@SuppressWarnings("unchecked")
	private static String postedVideo() {
		SingletonUserInfoEntity user = TestLogin.as("13800000001");
		// Publishes a note with one mp4 video in section sec1; the reply gives the new note's id
		// under Noteid.
		Object id = TestBackend.call("JUDGEMETHOD", "PublishNate", "Userid", user.userId, "Session", user.session, "Section_id", "sec1",
				"School_id", "s1", "Title", "运动会视频", "Video", Arrays.asList("bXA0IHZpZGVv"), "Video_format", Arrays.asList("mp4"))
				.get("Noteid");
		// The detail call answers with a list holding the one note, and that note's Video list
		// holds the URL the player is given.
		Map<String, Object> note = ((List<Map<String, Object>>) TestBackend.call("JUDGEMETHOD", "NoteDetailInfomation", "Noteid", id,
				"Userid", user.userId).get("Notedetail")).get(0);
		return ((List<String>) note.get("Video")).get(0);
	}
}
