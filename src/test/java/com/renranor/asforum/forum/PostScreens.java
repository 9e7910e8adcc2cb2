package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the post composer against the backend stand-in. */
final class PostScreens {

	private PostScreens() {
	}

	/**
	 * The composer as the home shell's "+" opens it, for user 13800000001 at 北京大学, with no
	 * sections stored yet; returned once its section spinner is filled.
	 */
	static ActivityController<PostForumActivity_> compose() {
		TestBackend.get();
		TestLogin.as("13800000001");
		SelectedSchoolEntity_ school = SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication());
		school.schoolId = "s1";
		school.schoolName = "北京大学";
		HomeModuleDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
		MallScreens.noPickedPictures();
		ActivityController<PostForumActivity_> c = Robolectric.buildActivity(PostForumActivity_.class,
				PostForumActivity_.newBuilder(RuntimeEnvironment.getApplication()).get()).setup();
		Spinner sections = (Spinner) c.get().findViewById(R.id.spinner_type);
		until(() -> sections.getAdapter() != null);
		return c;
	}

	/** A file with these bytes in the app's cache. */
	static String file(String name, String bytes) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		write(f.getPath(), bytes);
		return f.getPath();
	}

	static void write(String path, String bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes.getBytes("UTF-8"));
		}
	}

	/**
	 * The screen the composer started comes back with that result, in the platform's order: the
	 * composer restarts, gets the result, then resumes.
	 */
	static Intent comeBack(ActivityController<? extends Activity> c, Intent result) {
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(started, Activity.RESULT_OK, result);
		c.resume();
		return started;
	}

	/** Records a video with the recorder the "+" video button opens; gives its path. */
	static String recordVideo(ActivityController<PostForumActivity_> c) throws IOException {
		String path = file("rec.mp4", "mp4 video bytes");
		tap(c.get().findViewById(R.id.add_btn));
		comeBack(c, new Intent().putExtra("path", path));
		return path;
	}
}
