/*
 * Exercises the home shell's tab bar, the plus button's gate, the settings stored after start, and
 * the double-back exit. Each test builds a fresh activity with start(). The plus test starts
 * twice, so the second screen sees the login that TestLogin.as made in between. startedByPlus
 * reads the next intent Robolectric recorded for the activity, so a null result means the tap
 * opened nothing.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.forum.PostForumActivity_;
import com.zhl.library.handler.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home shell with its four tabs, the "+" button, the settings and the exit. */
@RunWith(AppTestRunner.class)
public class HomeFragmentActivityTest {

	private HomeFragmentActivity_ home;

	/** As MainActivity starts it: HomeFragmentActivity_.intentBuilder(this).start(). */
	private void start() {
		TestBackend.get();
		home = Robolectric.buildActivity(HomeFragmentActivity_.class,
				HomeFragmentActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
	}

	/**
	 * Returns the class name of the activity the plus tap started, or null when the tap only
	 * toasted. getNextStartedActivity also removes that intent, so each call sees only its own
	 * tap.
	 */
	private String startedByPlus() {
		tap(home.findViewById(R.id.plus_icon));
		android.content.Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theTabsSwitchThePagesAndThePlusTabHasNone() {
		start();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.indicator);
		ViewPager pages = (ViewPager) home.findViewById(R.id.customviewpager);
		assertEquals(5, tabs.getChildCount());
		// Pairs of tab index and expected page: tab 3 gives page 2, and tab 4 gives page 3. Tab 2,
		// the plus tab, must then leave the page at 3, where the previous step left it, before
		// tabs 1 and 0 return to pages 1 and 0. The order is what makes the plus step meaningful.
		int[][] tabToPage = { { 3, 2 }, { 4, 3 }, { 2, 3 }, { 1, 1 }, { 0, 0 } };
		for (int[] step : tabToPage) {
			tap(tabs.getChildAt(step[0]));
			assertEquals(step[1], pages.getCurrentItem());
		}
	}

	@Test
	public void theServerSettingsAreStored() throws InterruptedException {
		start();
		// The settings are stored some time after start, so the test waits for one key before
		// reading the others from the same SystemSetting file.
		Await.until(() -> "5".equals(PrefsHelper.get("SystemSetting", "6-", 0)));
		assertEquals("0", PrefsHelper.get("SystemSetting", "0-0", 0));
		assertTrue(((String) PrefsHelper.get("SystemSetting", "10-", 0)).endsWith("/share.html"));
	}

	@Test
	public void plusNeedsALoginThenASchoolThenOpensPosting() {
		SelectedSchoolEntity_ school = SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication());
		// An empty schoolId counts as no school chosen, so the logged-in screen's plus tap must
		// refuse with a toast. Setting "s1" afterwards needs no restart, because the next tap
		// already sees it.
		school.schoolId = "";
		start();
		assertEquals(LoginActivity_.class.getName(), startedByPlus());

		TestLogin.as("13800000001");
		start();
		assertNull(startedByPlus());
		assertEquals("请先选择校区", ShadowToast.getTextOfLatestToast());

		school.schoolId = "s1";
		assertEquals(PostForumActivity_.class.getName(), startedByPlus());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2100 ms puts the next press past the two-second window, so it counts as a first press
		// again. Only the third press, right after it, finishes the screen.
		Thread.sleep(2100);
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}
}
