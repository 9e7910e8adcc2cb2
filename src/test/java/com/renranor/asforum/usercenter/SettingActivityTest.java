/*
 * Checks the settings screen opened from the mine fragment: logout, clearing the picture cache,
 * the location and sound switches kept in preferences, the rows that start other screens, and the
 * update check's dialog. confirm reads the most recently shown hint dialog and presses its OK
 * button. Logout and cache clearing both go through it.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.usercenter.UserCenterScreens.follow;
import static com.renranor.asforum.usercenter.UserCenterScreens.newUser;
import static com.renranor.asforum.usercenter.UserCenterScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;

import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.zhl.library.handler.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

	/** The settings screen as MineFragment opens it. */
	private static SettingActivity_ settings() {
		// intent(fragment) starts the screen from the mine fragment, as that tab does.
		return open(SettingActivity_.class, SettingActivity_.intent(UserCenterScreens.mine()).get());
	}

	/** Answers the hint dialog just shown with OK. */
	private static void confirm(String message) {
		// The hint text is checked first, so a wrong dialog fails here instead of being confirmed.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(message, ((android.widget.TextView) hint.findViewById(R.id.tv_info)).getText().toString());
		tap(hint.findViewById(R.id.btn_ok));
	}

	@Test
	public void logsOutAndTheSharedUserIsForgotten() throws Exception {
		newUser("13700000501");
		SettingActivity_ a = settings();
		// Logout needs a new user with a live session, so the test can show that the server clears
		// it.
		click(a, R.id.quitbtn);
		confirm("确认退出？");
		Await.until(a::isFinishing);
		// The screen returns RESULT_OK to its opener after logout.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse((Boolean) PrefsHelper.get("other", "login_flag", 2));
		// All userinfo preferences and the shared user's id are cleared, and the server has
		// dropped the session.
		assertTrue(PrefsHelper.getAll("userinfo").isEmpty());
		assertEquals("", SingletonUserInfoEntity.getInstance(a).userId);
		assertEquals("", user("13700000501").session);
	}

	@Test
	public void clearsTheCacheAndKeepsTheLocationSwitch() throws Exception {
		// Writes a 2048-byte file into the external cache directory, so the size shows as 2KB,
		// 2048 divided by 1024.
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picture.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity_ a = settings();
		assertEquals("2KB", text(a, R.id.cache_tv));
		click(a, R.id.clear);
		confirm("是否清除缓存？");
		// After OK the size shows 0B and the file is gone.
		assertEquals("0B", text(a, R.id.cache_tv));
		assertFalse(cached.exists());

		// Location starts off. The change is checked on a freshly opened screen, which shows only
		// what was stored.
		assertFalse(((CheckBox) a.findViewById(R.id.location_cb)).isChecked());
		click(a, R.id.location_cb);
		assertTrue(((CheckBox) settings().findViewById(R.id.location_cb)).isChecked());
	}

	@Test
	public void theRowsOpenTheirScreensAndTheUpdateCheckOffersTheNewVersion() throws Exception {
		SettingActivity_ a = settings();
		// Each row is followed into its own screen from the same settings screen.
		follow(a, R.id.voice, VoiceSettingActivity_.class);
		follow(a, R.id.tui, TuijianActivity_.class);
		follow(a, R.id.about, AboutUsActivity_.class);
		click(a, R.id.update);
		// The update check answers asynchronously, so the test polls until an alert exists before
		// reading its message for the new version.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("发现新版本：1.1"));
	}

	@Test
	public void theSoundSwitchIsStored() throws Exception {
		VoiceSettingActivity_ a = follow(settings(), R.id.voice, VoiceSettingActivity_.class);
		CheckBox sound = (CheckBox) a.findViewById(R.id.sound_cb);
		// Sound starts unchecked, and one tap stores true under SystemSetting.
		assertFalse(sound.isChecked());
		tap(sound);
		assertTrue((Boolean) PrefsHelper.get("SystemSetting", "soundboolean", 2));
		// Reopening with the same intent shows the stored state, and a second tap stores false.
		VoiceSettingActivity_ again = open(VoiceSettingActivity_.class, a.getIntent());
		assertTrue(((CheckBox) again.findViewById(R.id.sound_cb)).isChecked());
		tap(again.findViewById(R.id.sound_cb));
		assertFalse((Boolean) PrefsHelper.get("SystemSetting", "soundboolean", 2));
	}
}
