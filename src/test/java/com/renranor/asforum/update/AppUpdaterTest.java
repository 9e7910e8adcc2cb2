/*
 * Checks the app-update prompt against the shared test backend. Each test rewrites the backend's
 * update line, and the @After method puts the seeded line back so later tests see it unchanged.
 * Each check runs from a bare Activity through the singleton updater. Results are read from
 * Robolectric's latest alert dialog or toast.
 */
package com.renranor.asforum.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.TestBackend;

import forumbackend.ForumBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AppUpdaterTest {

	private final ForumBackend backend = TestBackend.get();
	/**
	 * Read when the instance is built, before any test changes it; JUnit builds a fresh instance
	 * for each test, so each test restores the line it found.
	 */
	private final String seededLine = backend.updateLine();

	@After
	public void restoreUpdateLine() {
		backend.setUpdate(seededLine);
	}

	private void checkUpdate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SingletonAppUpdater.getInstance(activity).checkUpdate();
	}

	@Test
	public void aNewerVersionOffersTheDownload() throws Exception {
		// The line is made of &-separated fields; with version code 2 the test expects a dialog
		// whose message names version 1.1.
		backend.setUpdate("asforum&2&1.1&修复若干问题&{base}/files/apk/asforum.apk");
		checkUpdate();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).contains("1.1"));
	}

	@Test
	public void theSameVersionIsTheNewestAndNoFileIsAFailure() throws Exception {
		// Version code 1 with an empty notes field counts as the current version, so only the
		// no-update toast is expected.
		backend.setUpdate("asforum&1&1.0&&{base}/files/apk/asforum.apk");
		checkUpdate();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版，无需更新！", ShadowToast.getTextOfLatestToast());

		// A null line makes the check fail, giving the failure toast and no dialog.
		backend.setUpdate(null);
		checkUpdate();
		Await.until(() -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
