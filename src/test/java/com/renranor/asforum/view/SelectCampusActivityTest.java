/*
 * Tests the campus picker in both roles. Opened with type "1", a pick is written into the shared
 * SelectedSchoolEntity; opened with type "2", it comes back as NAME and ID extras and the shared
 * choice is left alone. The static helpers are reused by other tests: choose sets the shared
 * school, start and screen build the picker, pick taps a school by name in the shown province, and
 * locateAtTsinghua fakes a GPS fix. Each test sets the shared choice first, because the entity
 * outlives any one screen.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.util.EditorCallback;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SelectCampusActivityTest {

	/**
	 * The same instance the app gets, so a test can read what a pick wrote.
	 */
	static SelectedSchoolEntity shared() {
		return SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication());
	}

	/** The shared choice (a process singleton) as the test needs it; "null" is how the app reads "none". */
	static void choose(String id, String name) {
		SelectedSchoolEntity school = shared();
		school.schoolId = id;
		school.schoolName = name;
	}

	/** As the home tab (type "1") or the goods and profile screens (type "2") open it. */
	static SelectCampusActivity_ start(String type) {
		return screen(type).get();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive further lifecycle steps
	 * on it.
	 */
	static ActivityController<SelectCampusActivity_> screen(String type) {
		TestBackend.get();
		return Robolectric.buildActivity(SelectCampusActivity_.class,
				SelectCampusActivity_.createIntentBuilder(RuntimeEnvironment.getApplication()).withType(type).get())
				.setup();
	}

	/** Taps the school in the shown province's city list; false while it isn't listed yet. */
	public static boolean pick(SelectCampusActivity_ activity, String name) {
		// The province's school lists live in the fragment in content_frame; until that fragment
		// and its view exist there is nothing to tap.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment == null || fragment.getView() == null) {
			return false;
		}
		ListView cities = (ListView) fragment.getView().findViewById(R.id.listview);
		for (int c = 0; c < cities.getAdapter().getCount(); c++) {
			// getView with no convert view builds a fresh row only to read its nested school list.
			// Such rows aren't on screen, so the tap goes through the row MallScreens.shown
			// returns for the same city.
			ListView schools = (ListView) cities.getAdapter().getView(c, null, cities).findViewById(R.id.noScrolllsitview);
			for (int s = 0; s < schools.getAdapter().getCount(); s++) {
				View row = schools.getAdapter().getView(s, null, schools);
				if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
					tap((ListView) MallScreens.shown(cities, c).findViewById(R.id.noScrolllsitview), s);
					return true;
				}
			}
		}
		// Returning false lets Await.until retry until the lists have loaded.
		return false;
	}

	@Test
	public void theHomeTabsPickGoesIntoTheSharedSchool() throws InterruptedException {
		choose("null", "null");
		SelectCampusActivity_ activity = start("1");
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.layout01);
		TextView address = (TextView) activity.findViewById(R.id.address_tv);
		// With no location fix, the address line asks for a manual choice. The wait also covers
		// the two province tabs loading, with Beijing first.
		Await.until(() -> "请手动选择".equals(address.getText().toString()) && tabs.getChildCount() == 2);
		assertEquals("北京市", ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// Tapping the address with nothing located is refused with a toast.
		tap(address);
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());

		Await.until(() -> pick(activity, "清华大学"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("s2", shared().schoolId);
		assertEquals("清华大学", shared().schoolName);

		// saved as the home tab saves it (HomeFragment.onSchoolSelected), then read back at the next start
		Map<String, Object> saved = new HashMap<String, Object>();
		// The picked school's coordinates go to the SCHOOL file. A new entity must then read back
		// 116.3264 and 40.0036, the same point locateAtTsinghua uses.
		saved.put("lng", shared().x_longitude);
		saved.put("lat", shared().y_latitude);
		PrefsHelper.edit2("SCHOOL", new EditorCallback(saved));
		SelectedSchoolEntity reloaded = new SelectedSchoolEntity();
		assertEquals("116.3264", reloaded.x_longitude);
		assertEquals("40.0036", reloaded.y_latitude);
	}

	@Test
	public void anotherScreenGetsTheNameAndIdOfTheSchoolOfTheProvinceTapped() throws InterruptedException {
		choose("s1", "北京大学");
		ActivityController<SelectCampusActivity_> screen = screen("2");
		SelectCampusActivity_ activity = screen.get();
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.layout01);
		Await.until(() -> tabs.getChildCount() == 2);
		// The round trip through stopped and restarted checks that the tabs still work after the
		// screen comes back to the foreground.
		screen.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
		// Tab 1 is the second province, whose list holds the school with id "s4".
		tap(tabs.getChildAt(1));
		Await.until(() -> pick(activity, "复旦大学"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("复旦大学", shadowOf(activity).getResultIntent().getStringExtra("NAME"));
		assertEquals("s4", shadowOf(activity).getResultIntent().getStringExtra("ID"));
		// A type "2" pick leaves the shared school at "s1".
		assertEquals("s1", shared().schoolId);
	}

	/** Puts the device at Tsinghua (s2), which AutoChoiceSchool finds nearest. */
	public static void locateAtTsinghua() {
		Context app = RuntimeEnvironment.getApplication();
		// Fine location permission, an enabled GPS provider and a last known fix at these
		// coordinates, stamped with the current time, are what the screen's location lookup finds.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.0036);
		here.setLongitude(116.3264);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void theLocatedSchoolIsShownAndTakenOnlyWhenTapped() throws InterruptedException {
		locateAtTsinghua();
		// The shared school starts at "s4", so the later "s2" proves that the tap made the change,
		// not the fix.
		choose("s4", "复旦大学");

		SelectCampusActivity_ activity = start("1");
		TextView address = (TextView) activity.findViewById(R.id.address_tv);
		Await.until(() -> "清华大学".equals(address.getText().toString()));
		// Showing the located school must not change the shared choice yet.
		assertEquals("s4", shared().schoolId);

		tap(address);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("s2", shared().schoolId);
		assertEquals("清华大学", shared().schoolName);
	}
}
