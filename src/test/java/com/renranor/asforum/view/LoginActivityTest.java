/*
 * Drives the login screen through phone login, the form checks, the three platform logins and
 * registration. Each start() builds a new screen and keeps its controller, so the @After method
 * can tear every one down. loggedIn() is the shared success check: it waits for the screen to
 * finish, then compares what the app stored in PrefsHelper with the user that the backend's Store
 * holds under the stored user id. authorise() plays the platform page by building MobUIShell from
 * the intent the button started.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mob.tools.MobUIShell;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in by phone, by QQ / WeChat / Weibo, and register from the login screen. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	private LoginActivity_ login;
	/**
	 * Every controller built in the current test, in order; the last one's activity is also held
	 * in login.
	 */
	private final List<ActivityController<LoginActivity_>> screens = new ArrayList<>();

	/** As MineFragment opens it: LoginActivity_.intent(this).startForResult(1). */
	private void start() {
		TestBackend.get();
		screens.add(Robolectric.buildActivity(LoginActivity_.class,
				LoginActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup());
		login = screens.get(screens.size() - 1).get();
	}

	/** The screens' location updates (every 3 s while a login screen lives) end with them, not in later tests. */
	@After
	public void destroyScreens() {
		// Each screen is torn down in lifecycle order, pause before stop before destroy, including
		// screens a test already saw finishing.
		for (ActivityController<LoginActivity_> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private String text(int id) {
		return MallScreens.text(login, id);
	}

	private void submit(String phone, String password) {
		type(login, R.id.phoneNum_edt, phone);
		type(login, R.id.password_edt, password);
		tap(login.findViewById(R.id.login_btn));
	}

	/** Logged in as the app ends it: home started, RESULT_OK, the profile stored and loaded; the server's user. */
	private Store.User loggedIn() throws InterruptedException {
		Await.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(HomeFragmentActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, PrefsHelper.get("other", "login_flag", 2));
		Store store = TestBackend.get().store();
		Store.User user;
		// The users map is read while holding the store's monitor, the same lock any backend code
		// synchronising on the store takes.
		synchronized (store) {
			user = store.users.get(PrefsHelper.get("other", "userid", 0));
		}
		// The session and nickname must match the server's record, which shows the profile was
		// both stored in the preferences and loaded into SingletonUserInfoEntity.
		assertEquals(user.session, PrefsHelper.get("userinfo", "session", 0));
		assertEquals(user.nickName, SingletonUserInfoEntity.getInstance(login).nickName);
		return user;
	}

	/** The platform's authorisation page the button opened; the user enters an account and authorises, or cancels. */
	private void authorise(int button, String uid) {
		tap(login.findViewById(button));
		// The authorisation page is recorded on the application, not on the login activity, so it
		// is read from the application's shadow.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<MobUIShell> shell = Robolectric.buildActivity(MobUIShell.class, page).setup();
		// The form is the first child of the content view, and its children are read by position:
		// 1 is the account, 2 the nickname, 3 the authorise button and 4 the cancel button.
		ViewGroup form = (ViewGroup) ((ViewGroup) shell.get().findViewById(android.R.id.content)).getChildAt(0);
		if (uid == null) {
			tap(form.getChildAt(4));
			// A cancelled page is destroyed here; an authorised one is left alive while the login
			// flow goes on.
			shell.pause().stop().destroy();
		} else {
			((EditText) form.getChildAt(1)).setText(uid);
			((EditText) form.getChildAt(2)).setText("昵称" + uid);
			tap(form.getChildAt(3));
		}
	}

	@Test
	public void logsInWithPhoneAndPassword() throws InterruptedException {
		start();
		submit("13800000001", "123456");
		Store.User user = loggedIn();
		assertEquals("13800000001", user.phone);
		assertEquals("1", PrefsHelper.get("other", "login_type", 0));
		assertEquals("13800000001", PrefsHelper.get("other", "phone", 0));
		// After a phone login the stored password is expected to be empty, while the number and
		// login type "1" are kept.
		assertEquals("", PrefsHelper.get("other", "password", 0));
		// the push alias is the user id (PushTagManager logs JPush's answer)
		Await.until(() -> ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.contains("success别名：" + user.userid)));
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnknownNumberAreShown() throws InterruptedException {
		start();
		// Each submit shows the first failing check, the empty account before the empty password.
		// The wrong password and the unknown number need the backend, so those toasts are awaited,
		// and the loading dialog must be gone after each one.
		submit("", "");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		submit("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		submit("13800000001", "654321");
		Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.loadingDialog.isShowing());
		submit("13899999999", "123456");
		Await.until(() -> "该账号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.loadingDialog.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void theFirstPlatformLoginRegistersThenTheAuthorisationIsReused() throws InterruptedException {
		// Button i maps to login_type i + 2: QQ is 2, WeChat 3 and Weibo 4. The account entered is
		// "open" plus that type, so QQ gives "open2".
		int[] buttons = { R.id.qq_btn, R.id.wechat_btn, R.id.weibo_btn };
		for (int i = 0; i < 3; i++) {
			String type = String.valueOf(i + 2);
			start();
			authorise(buttons[i], "open" + type);
			assertEquals("open" + type, loggedIn().uid);
			assertEquals(type, PrefsHelper.get("other", "login_type", 0));
		}
		// A fourth screen taps QQ again: no authorisation page may start, yet the login must land
		// on the "open2" account made in the first round.
		start();
		tap(login.findViewById(R.id.qq_btn));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("open2", loggedIn().uid);
	}

	@Test
	public void aCancelledAuthorisationClosesTheDialog() throws InterruptedException {
		start();
		authorise(R.id.weibo_btn, null);
		// The cancel reaches the app asynchronously, so the toast is awaited before checking that
		// the dialog closed and the screen stayed open.
		Await.until(() -> "取消SinaWeibo登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.loadingDialog.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringComesBackWithTheNumberAndPasswordFilledIn() throws InterruptedException {
		start();
		tap(login.findViewById(R.id.register_btn));
		// The request's intent is kept because receiveResult below needs it to route the result
		// back to the login screen.
		Intent register = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity_ r = Robolectric.buildActivity(RegisterActivity_.class, register).setup().get();
		type(r, R.id.phone_edt, "13900000131");
		tap(r.findViewById(R.id.verification_btn));
		Await.settled();
		type(r, R.id.code_edt, TestBackend.get().lastCode("13900000131"));
		type(r, R.id.password_edt, "pw1313");
		type(r, R.id.password_edt2, "pw1313");
		tap(r.findViewById(R.id.register_btn));
		Await.until(r::isFinishing);
		// The register screen's result code and intent are handed to the login screen here by
		// hand, which fills in the number and password.
		shadowOf(login).receiveResult(register, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("13900000131", text(R.id.phoneNum_edt));
		assertEquals("pw1313", text(R.id.password_edt));
		assertEquals("", PrefsHelper.get("other", "password", 0));
		// Submitting the filled-in fields as they stand must log in as the new number.
		tap(login.findViewById(R.id.login_btn));
		assertEquals("13900000131", loggedIn().phone);
	}
}
