package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.popup;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.TestBackend.call;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.io.IOException;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the user-centre tests: a fresh account, the screens opened as the app opens them, typing and waiting. */
final class UserCenterScreens {

	private UserCenterScreens() {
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
		return MallScreens.tab();
	}

	/** The profile screen as MineFragment opens it, once GetInfo has filled it. */
	static PersonalInfoActivity_ profile() throws InterruptedException {
		PersonalInfoActivity_ a = open(PersonalInfoActivity_.class, PersonalInfoActivity_.intentBuilder(mine()).get());
		Await.until(() -> text(a, R.id.level_tv).length() > 0);
		return a;
	}

	/** Taps the view and opens the screen it starts, with the intent it started. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		click(from, id);
		return MallScreens.follow(from, type);
	}

	/** Taps the row, types into the edit window it opens and confirms; waits for the reply's toast. */
	static void edit(Activity a, int row, String text, String reply) throws InterruptedException {
		ShadowToast.reset();
		click(a, row);
		View window = popup().getContentView();
		type(window, R.id.content_edt, text);
		tap(window.findViewById(R.id.sure_btn));
		awaitToast(reply);
	}

	/** Answers the picture picker the view opens with one picture file. */
	static void pickPicture(Activity a, int id) throws IOException {
		MallScreens.pickPicture(a, () -> click(a, id));
	}
}
