/*
 * Tests the registration screen against TestBackend: a new number registers with the SMS code and
 * can then log in, and a number the backend already holds is refused with the server's message. A
 * third test checks that the form's checks fire one by one. fillAndRegister is the shared path: it
 * types the phone, requests a code and waits, then fills in the code the backend last issued and
 * both password fields before tapping register.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.zhl.library.handler.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity_ activity;

	private void start() {
		TestBackend.get();
		// as LoginActivity opens it: RegisterActivity_.intent(this).startForResult(2)
		activity = Robolectric.buildActivity(RegisterActivity_.class,
				RegisterActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
	}

	private void type(int id, String text) {
		MallScreens.type(activity, id, text);
	}

	private void fillAndRegister(String phone, String password) throws InterruptedException {
		type(R.id.phone_edt, phone);
		tap(activity.findViewById(R.id.verification_btn));
		// Waiting here lets the code request reach the backend, so lastCode(phone) returns the
		// code for this number.
		Await.settled();
		type(R.id.code_edt, TestBackend.get().lastCode(phone));
		type(R.id.password_edt, password);
		type(R.id.password_edt2, password);
		tap(activity.findViewById(R.id.register_btn));
	}

	@Test
	public void registersWithTheSmsCodeAndCanLogIn() throws InterruptedException {
		start();
		fillAndRegister("13900000051", "abc123");
		Await.until(activity::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13900000051", PrefsHelper.get("other", "phone", 0));

		// A direct backend login with the same number and password that answers "0000" confirms
		// the account was really created.
		assertEquals("0000", TestBackend.call("JUDGEMETHOD", "UserLogin", "number", "13900000051", "password", "abc123",
				"login_type", "1").get("ErrorCode"));
	}

	@Test
	public void aRegisteredNumberIsRefusedWithTheServersMessage() throws InterruptedException {
		start();
		// The backend is expected to hold this number already, so the refusal comes from the
		// server after every local check has passed.
		fillAndRegister("13800000002", "abc123");
		Await.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void eachFieldIsCheckedAndTheTitleBarBackCloses() {
		start();
		// Seven digits fail the phone check for both the code button and register, before any
		// other field is looked at.
		type(R.id.phone_edt, "1380000");
		tap(activity.findViewById(R.id.verification_btn));
		assertEquals("请输入有效手机号码！", ShadowToast.getTextOfLatestToast());
		tap(activity.findViewById(R.id.register_btn));
		assertEquals("请输入有效手机号码！", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_edt, "13900000052");
		tap(activity.findViewById(R.id.register_btn));
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(R.id.code_edt, "123456");
		tap(activity.findViewById(R.id.register_btn));
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(R.id.password_edt, "abc123");
		// Passwords that differ in the last character reach the final local check, and the screen
		// must still be open after it.
		type(R.id.password_edt2, "abc124");
		tap(activity.findViewById(R.id.register_btn));
		assertEquals("密码不一致请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		tap(activity.findViewById(R.id.left_btn));
		assertTrue(activity.isFinishing());
	}
}
