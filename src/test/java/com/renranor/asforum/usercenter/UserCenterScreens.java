package com.renranor.asforum.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the user-centre tests: a fresh account, the screens opened as the app opens them, typing and waiting. */
final class UserCenterScreens {

	private UserCenterScreens() {
	}

	static Map<String, Object> call(String... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return TestBackend.get().service().invokeService(params);
	}

	/** Registers that phone with password 123456 and logs it in by phone (login_type 1), as LoginActivity does. */
	static void newUser(String phone) {
		String sessionid = (String) call("JUDGEMETHOD", "GetCode", "phone", phone).get("sessionid");
		call("JUDGEMETHOD", "UserRegist", "number", phone, "regist_type", "1", "password", "123456",
				"sessionid", sessionid, "code", TestBackend.get().lastCode(phone));
		TestLogin.as(phone);
		PrefsHelper.put("other", "login_type", "1");
	}

	static Store.User user(String phone) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			return store.userByPhone(phone);
		}
	}

	/** A support fragment on screen, like MineFragment, for the builders that start from one. */
	static Fragment mine() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "mine").commitNow();
		return fragment;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The profile screen as MineFragment opens it, once GetInfo has filled it. */
	static PersonalInfoActivity_ profile() throws InterruptedException {
		PersonalInfoActivity_ a = open(PersonalInfoActivity_.class, PersonalInfoActivity_.intentBuilder(mine()).get());
		Await.until(() -> text(a, R.id.level_tv).length() > 0);
		return a;
	}

	/** Taps the view and opens the screen it starts, with the intent it started. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return open(type, next);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for that toast (the reply shown). */
	static void awaitToast(String text) throws InterruptedException {
		Await.until(() -> text.equals(toast()));
	}

	/** Taps the row, types into the edit window it opens and confirms; waits for the reply's toast. */
	static void edit(Activity a, int row, String text, String reply) throws InterruptedException {
		ShadowToast.reset();
		click(a, row);
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) window.findViewById(R.id.content_edt)).setText(text);
		window.findViewById(R.id.sure_btn).performClick();
		awaitToast(reply);
	}

	/** Answers the picture picker the view opens with one picture file. */
	static void pickPicture(Activity a, int id) throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(a, id);
		Intent picker = shadowOf(a).getNextStartedActivity();
		File picture = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
	}
}
