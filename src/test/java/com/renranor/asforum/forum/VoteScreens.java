package com.renranor.asforum.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import me.nereo.multi_image_selector.c.a_2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Drives the vote screens the way the app joins them, against the backend stand-in (school s1). */
final class VoteScreens {

	private VoteScreens() {
	}

	/** Idles the main looper until done holds (the replies come from the executor's threads), for 5 s at most. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Position of the row whose view `id` shows that text, as the screen's adapter binds it. */
	static int position(AdapterView<?> list, int id, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shown.equals(text(row(list, i), id))) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The candidate's card in the grid, bound with its click handlers. */
	static View card(AdapterView<?> grid, String name) {
		return row(grid, position(grid, R.id.vote_name, name));
	}

	/** The vote areas as Home opens them for the vote section sec3, once the list is in. */
	static VoteareaActivity_ areas() {
		TestBackend.get();
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = "s1";
		VoteareaActivity_ a = open(VoteareaActivity_.class,
				VoteareaActivity_.intent(RuntimeEnvironment.getApplication()).setSectionId("sec3").get()).get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() > 0);
		return a;
	}

	/** Taps that vote area in the list; gives the detail screen's intent. */
	static Intent detailOf(String title) {
		VoteareaActivity_ a = areas();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listView);
		int p = position(list, R.id.title, title);
		list.performItemClick(row(list, p), p, p);
		return next(a);
	}

	/** The candidates of that vote, opened with the detail screen's vote button, once the grid is in. */
	static VoteActivityActivity_ candidates(String title) {
		ActivityDetailActivity_ detail = open(ActivityDetailActivity_.class, detailOf(title)).get();
		click(detail, R.id.vote_btn);
		VoteActivityActivity_ a = open(VoteActivityActivity_.class, next(detail)).get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView);
		await(() -> grid.getAdapter().getCount() > 0);
		return a;
	}

	/** Taps the grid's add cell, answers the picker with one picture, comes back and waits for it to load. */
	static void pickPicture(ActivityController<? extends Activity> screen, int gridId) throws IOException {
		a_2.c.clear();
		a_2.f.clear();
		a_2.a = 0;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		AdapterView<?> grid = (AdapterView<?>) screen.get().findViewById(gridId);
		grid.performItemClick(row(grid, 0), 0, 0);
		ShadowActivity.IntentForResult picker = shadowOf(screen.get()).getNextStartedActivityForResult();
		File picture = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
		screen.pause().stop().restart().resume();
		await(() -> a_2.c.size() == 1);
	}
}
