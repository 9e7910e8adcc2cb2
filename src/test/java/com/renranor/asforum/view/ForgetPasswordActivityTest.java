/*
 * Drives the password-reset screen under Robolectric against TestBackend. The success test first
 * registers a number with direct backend calls: GetCode, then UserRegist with the code the backend
 * last issued. It then fills the screen, requests a new code, submits, and proves the change by
 * logging in with the new password. The second test walks the form's checks one empty field at a
 * time, then submits a number the backend doesn't know.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ForgetPasswordActivityTest {

	private ForgetPasswordActivity_ activity;

	/**
	 * TestBackend.get() runs before the activity is built, so whatever it prepares is in place
	 * when creation runs; setup() takes the activity through create, start and resume.
	 */
	private void start() {
		TestBackend.get();
		activity = Robolectric.buildActivity(ForgetPasswordActivity_.class,
				ForgetPasswordActivity_.createIntentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
	}

	private void type(int id, String text) {
		MallScreens.type(activity, id, text);
	}

	@Test
	public void resetsThePasswordWithTheSmsCode() throws InterruptedException {
		String phone = "13900000061";
		// The session id from GetCode must go with the code into UserRegist; "0000" is the
		// ErrorCode the backend gives on success, as the login check at the end also expects.
		Object sessionid = call("JUDGEMETHOD", "GetCode", "phone", phone).get("sessionid");
		assertEquals("0000", call("JUDGEMETHOD", "UserRegist", "number", phone, "regist_type", "1",
				"password", "old111", "sessionid", (String) sessionid, "code", TestBackend.get().lastCode(phone)).get("ErrorCode"));
		start();
		type(R.id.phone_edt, phone);
		tap(activity.findViewById(R.id.verification_btn));
		// Lets the code request finish, so lastCode(phone) returns the code issued for this
		// request.
		Await.settled();
		type(R.id.code_edt, TestBackend.get().lastCode(phone));
		type(R.id.password_edt, "new222");
		type(R.id.surepassword_edt, "new222");
		tap(activity.findViewById(R.id.sure_btn));
		Await.until(activity::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0000", call("JUDGEMETHOD", "UserLogin", "number", phone, "password", "new222", "login_type", "1").get("ErrorCode"));
	}

	@Test
	public void eachFieldIsCheckedAndAnUnknownNumberIsRefused() throws InterruptedException {
		start();
		// With the phone field still empty, the code button is refused first. Each later tap fills
		// one more field, so each toast shows the next check in the order the screen applies them.
		tap(activity.findViewById(R.id.verification_btn));
		assertEquals("请输入有效手机号码！", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_edt, "13900000062");
		tap(activity.findViewById(R.id.sure_btn));
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(R.id.code_edt, "123456");
		tap(activity.findViewById(R.id.sure_btn));
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(R.id.password_edt, "new222");
		tap(activity.findViewById(R.id.sure_btn));
		assertEquals("密码不一致请重新输入", ShadowToast.getTextOfLatestToast());

		type(R.id.surepassword_edt, "new222");
		tap(activity.findViewById(R.id.sure_btn));
		// All local checks pass now, so the request reaches the backend. The refusal arrives
		// asynchronously, hence the wait, and the screen must stay open afterwards.
		Await.until(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		tap(activity.findViewById(R.id.left_btn));
		assertTrue(activity.isFinishing());
	}
}
