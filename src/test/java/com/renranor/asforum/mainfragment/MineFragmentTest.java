/*
 * Drives the home shell's "我的" tab under Robolectric and checks which screen each entry starts in
 * three states: no login, a logged-in user whose profile the test backend serves, and a user who
 * has just logged out from the settings screen. openMineTab fills the shared shell and home
 * fields, so it must run before page, mine, text or tap. Each tap reads the next started intent
 * from the home activity's shadow, which removes it from the queue, so each assertion has to
 * follow its own tap.
 */
package com.renranor.asforum.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.usercenter.PersonalInfoActivity_;
import com.renranor.asforum.usercenter.SettingActivity_;
import com.renranor.asforum.usercenter.goods.MyGoodsActivity_;
import com.renranor.asforum.usercenter.integral.MyIntegralActivity_;
import com.renranor.asforum.usercenter.myfriend.MyFriendActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteFragActivity_;
import com.renranor.asforum.usercenter.news.NewsCenterActivity_;
import com.renranor.asforum.view.HomeFragmentActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The "我的" tab logged out and logged in, and logging out from its settings. */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {

	/**
	 * The order matters: the logged-in test pairs MENU[i] with screens[i], so reordering one array
	 * without the other breaks that test.
	 */
	private static final int[] MENU = { R.id.post_layout, R.id.point_layout, R.id.goods_layout, R.id.friend_layout,
			R.id.message_layout, R.id.setting_layout };

	/**
	 * The controller is kept as well as the activity so the logout test can pause, stop, restart
	 * and resume the same home instance around the settings screen.
	 */
	private ActivityController<HomeFragmentActivity_> shell;
	private HomeFragmentActivity_ home;

	/** The home shell as the splash starts it, on its "我的" tab (tab 4, page 3). */
	private void openMineTab() {
		TestBackend.get();
		shell = Robolectric.buildActivity(HomeFragmentActivity_.class,
				HomeFragmentActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup();
		home = shell.get();
		MallScreens.tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(4));
	}

	/**
	 * Returns the first fragment of the given class that the support fragment manager holds, and
	 * fails the test with the class name if the pager has not attached one.
	 */
	private <T extends Fragment> T page(Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getName());
	}

	private View mine(int id) {
		// Ids are looked up inside the tab fragment's own view, so an id that also occurs
		// elsewhere in the shell resolves to the tab's copy.
		return page(MineFragment_.class).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) mine(id)).getText().toString();
	}

	/** Taps the view and gives the intent of the screen it started, or null. */
	private Intent tap(View view) {
		MallScreens.tap(view);
		return shadowOf(home).getNextStartedActivity();
	}

	private String opened(View view) {
		Intent next = tap(view);
		// Gives null when the tap started nothing, so assertNull can check an entry that opens no
		// screen.
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * While logged out, the login button and all six MENU entries lead to LoginActivity_.
	 */
	private void assertLoggedOut() {
		assertEquals(View.VISIBLE, mine(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, mine(R.id.name_layout).getVisibility());
		assertEquals(LoginActivity_.class.getName(), opened(mine(R.id.login_btn)));
		for (int id : MENU) {
			assertEquals(LoginActivity_.class.getName(), opened(mine(id)));
		}
		// Logged out, the head image starts nothing at all; logged in, it opens
		// PersonalInfoActivity_.
		assertNull(opened(mine(R.id.headimg)));
	}

	@Test
	public void loggedOutItShowsTheLoginButtonAndEveryEntryOpensLogin() {
		// The user entity is loaded without any TestLogin call first, which is the logged-out
		// state this test checks.
		SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication()).load();
		openMineTab();
		assertLoggedOut();
	}

	@Test
	public void loggedInItShowsTheServersProfileAndEveryEntryOpensItsScreen() throws InterruptedException {
		TestLogin.as("13800000001");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG is stored under the user's headpicture key so that the head image has real
		// bytes to load; the write holds the store's own lock.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Store store = TestBackend.get().store();
		synchronized (store) {
			store.putFile(store.userByPhone("13800000001").headpicture, png.toByteArray());
		}
		// a stale local copy: GetInfo brings the server's profile
		PrefsHelper.put("userinfo", "nick_name", "旧名字");
		// These prefs differ from what the server returns ("小明", level 3), so seeing the server
		// values proves GetInfo replaced the local copy.
		PrefsHelper.put("userinfo", "level", "0");
		SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication()).load();
		openMineTab();
		// The name arrives asynchronously, so the test waits for it before checking the level,
		// which comes in the same profile.
		Await.until(() -> "小明".equals(text(R.id.name_tv)));
		assertEquals("3", text(R.id.level_tv));
		assertEquals(View.GONE, mine(R.id.login_btn).getVisibility());
		// Waits until Glide has set its drawable on the head image, which shows the stored picture
		// was fetched.
		Await.until(() -> ((ImageView) mine(R.id.headimg)).getDrawable() instanceof GlideDrawable);

		Class<?>[] screens = { MyNoteFragActivity_.class, MyIntegralActivity_.class, MyGoodsActivity_.class,
				MyFriendActivity_.class, NewsCenterActivity_.class, SettingActivity_.class };
		for (int i = 0; i < MENU.length; i++) {
			assertEquals(screens[i].getName(), opened(mine(MENU[i])));
		}
		// The head image and the name both open the personal info screen.
		assertEquals(PersonalInfoActivity_.class.getName(), opened(mine(R.id.headimg)));
		assertEquals(PersonalInfoActivity_.class.getName(), opened(mine(R.id.name_tv)));
	}

	@Test
	public void loggingOutInTheSettingsShowsTheTabLoggedOutAndLoginIsAskedAgain() throws InterruptedException {
		TestLogin.as("13800000003");
		openMineTab();
		// The settings intent is kept: it builds SettingActivity_ below and it is the request
		// handed back with the result.
		Intent settingsIntent = tap(mine(R.id.setting_layout));
		// Home is paused and stopped as if settings covered it, then restarted and resumed once
		// the result has been delivered.
		shell.pause().stop();
		Activity settings = Robolectric.buildActivity(SettingActivity_.class, settingsIntent).setup().get();
		MallScreens.tap(settings.findViewById(R.id.quitbtn));
		// Quitting asks for confirmation; the ok button of the latest dialog confirms it.
		MallScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		Await.until(settings::isFinishing);
		// Delivers the settings screen's result code back to home with the original intent and no
		// data, as the framework would on return.
		shadowOf(home).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		shell.restart().resume();

		assertLoggedOut();
		// After logout, the shell's plus icon asks for a login too.
		assertEquals(LoginActivity_.class.getName(), opened(home.findViewById(R.id.plus_icon)));
		// Indicator child 1 switches to the mall tab, whose publish button must also ask for a
		// login.
		MallScreens.tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(1));
		assertEquals(LoginActivity_.class.getName(), opened(page(ShoppingMallFragment_.class).getView().findViewById(R.id.bottomImage)));
	}
}
