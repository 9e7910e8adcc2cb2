/*
 * Each test builds the splash activity, runs the main looper until the splash finishes and has
 * started the home screen, then checks the settings PrefsHelper holds. Tests of a later start
 * store the install marker before the splash is built.
 */
package com.renranor.asforum;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renranor.asforum.view.HomeFragmentActivity_;
import com.zhl.library.handler.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The splash (the launcher MainActivity_) on the first and on later starts. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private MainActivity_ splash;
	private Intent home;

	private void startAndWaitForHome() throws InterruptedException {
		splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// the splash starts home and then finishes on a worker thread: wait for both
		Await.until(splash::isFinishing);
		// getNextStartedActivity removes the intent it returns, so it is kept in home for the
		// assertions.
		Await.until(() -> (home = shadow.getNextStartedActivity()) != null);
		assertEquals(HomeFragmentActivity_.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void theFirstStartMarksTheInstallAndGoesHome() throws InterruptedException {
		startAndWaitForHome();
		assertEquals("InStallEd", PrefsHelper.get("SETTING_Infos_SJ", "is_newinstall_SJ", 0));
		assertEquals(true, PrefsHelper.get("SystemSetting", "Location", 2));
		assertEquals(true, PrefsHelper.get("SystemSetting", "soundboolean", 2));
	}

	@Test
	public void aLaterStartGoesStraightHomeAndLeavesTheSettings() throws InterruptedException {
		PrefsHelper.put("SETTING_Infos_SJ", "is_newinstall_SJ", "InStallEd");
		// Location set to false here must survive, showing that a later start leaves settings
		// alone.
		PrefsHelper.put("SystemSetting", "Location", false);
		startAndWaitForHome();
		assertEquals(false, PrefsHelper.get("SystemSetting", "Location", 2));
	}

	@Test
	public void skipGoesHomeAtOnceAndOnlyOnce() throws InterruptedException {
		PrefsHelper.put("SETTING_Infos_SJ", "is_newinstall_SJ", "InStallEd");
		splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Timed from the tap, so the loop below bounds how long home may take to start.
		long clicked = System.nanoTime();
		tap(splash.findViewById(R.id.skip_tv));
		// well within the splash's 3 s
		while ((home = shadowOf(splash).getNextStartedActivity()) == null && System.nanoTime() - clicked < 2_500_000_000L) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(HomeFragmentActivity_.class.getName(), home.getComponent().getClassName());
		// Waiting past the splash's own timer checks that home is not started a second time.
		Thread.sleep(3500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
