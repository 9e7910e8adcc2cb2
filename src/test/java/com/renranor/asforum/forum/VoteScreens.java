package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.forum.FormScreens.next;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import java.io.IOException;

import me.nereo.multi_image_selector.c.a_2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives the vote screens the way the app joins them, against the backend stand-in (school s1). */
final class VoteScreens {

	private VoteScreens() {
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void click(Activity a, int id) {
		FormScreens.click(a.findViewById(id));
	}

	/** The candidate's card in the grid, bound with its click handlers. */
	static View card(AdapterView<?> grid, String name) {
		return MallScreens.shown(grid, position(grid, R.id.vote_name, name));
	}

	/** The vote areas as Home opens them for the vote section sec3, once the list is in. */
	static VoteareaActivity_ areas() {
		TestBackend.get();
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = "s1";
		VoteareaActivity_ a = open(VoteareaActivity_.class,
				VoteareaActivity_.intent(RuntimeEnvironment.getApplication()).setSectionId("sec3").get()).get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listView);
		until(() -> list.getAdapter().getCount() > 0);
		return a;
	}

	/** Taps that vote area in the list; gives the detail screen's intent. */
	static Intent detailOf(String title) {
		VoteareaActivity_ a = areas();
		return FormScreens.tap(a, (AdapterView<?>) a.findViewById(R.id.listView), R.id.title, title);
	}

	/** The candidates of that vote, opened with the detail screen's vote button, once the grid and the counts are in. */
	static VoteActivityActivity_ candidates(String title) {
		ActivityDetailActivity_ detail = open(ActivityDetailActivity_.class, detailOf(title)).get();
		click(detail, R.id.vote_btn);
		VoteActivityActivity_ a = open(VoteActivityActivity_.class, next(detail)).get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView);
		until(() -> grid.getAdapter().getCount() > 0);
		Await.settled();
		return a;
	}

	/** Taps the grid's add cell, answers the picker with one picture, comes back and waits for it to load. */
	static void pickPicture(ActivityController<? extends Activity> screen, int gridId) throws IOException {
		MallScreens.noPickedPictures();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MallScreens.tap((AdapterView<?>) screen.get().findViewById(gridId), 0);
		ShadowActivity.IntentForResult picker = shadowOf(screen.get()).getNextStartedActivityForResult();
		shadowOf(screen.get()).receiveResult(picker.intent, Activity.RESULT_OK, MallScreens.pickedPicture());
		screen.pause().stop().restart().resume();
		until(() -> a_2.c.size() == 1);
	}
}
