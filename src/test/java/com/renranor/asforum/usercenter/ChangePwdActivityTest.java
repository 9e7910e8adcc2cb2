/*
 * Tests the change-password screen opened from the profile. open makes a new account and checks
 * the title, and fill types the three fields and presses confirm. login calls the backend's
 * UserLogin directly and returns its ErrorMessage, so a test can tell which password now works.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.follow;
import static com.renranor.asforum.usercenter.UserCenterScreens.newUser;
import static com.renranor.asforum.usercenter.UserCenterScreens.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ChangePwdActivityTest {

	private static ChangePwdActivity_ open(String phone) throws Exception {
		newUser(phone);
		ChangePwdActivity_ a = follow(profile(), R.id.changpwd_layout, ChangePwdActivity_.class);
		assertEquals("修改密码", text(a, R.id.title_tv));
		return a;
	}

	private static void fill(ChangePwdActivity_ a, String old, String fresh, String again) {
		type(a, R.id.oldpassword_edt, old);
		type(a, R.id.newpassword_edt, fresh);
		type(a, R.id.newoldpassword_edt2, again);
		click(a, R.id.sure_btn);
	}

	private static Object login(String phone, String password) {
		// Bypasses the UI; the tests read an ErrorMessage of 登录成功 as success and 密码错误 as a wrong
		// password.
		return call("JUDGEMETHOD", "UserLogin", "number", phone, "password", password, "login_type", "1").get("ErrorMessage");
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		ChangePwdActivity_ a = open("13700000301");
		// The old password 123456 is the one new accounts start with, which the other test's final
		// login also relies on.
		fill(a, "123456", "abc789", "abc789");
		Await.until(a::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("登录成功", login("13700000301", "abc789"));
		assertEquals("密码错误", login("13700000301", "123456"));
	}

	@Test
	public void emptyFieldsAMismatchAndAWrongOldPasswordAreRefused() throws Exception {
		ChangePwdActivity_ a = open("13700000302");
		// All three refusals run in order on one screen; each failing fill leaves it open for the
		// next.
		fill(a, "123456", "", "");
		assertEquals("不能有空", toast());
		fill(a, "123456", "abc789", "abc780");
		assertEquals("新密码输入不一致", toast());
		fill(a, "654321", "abc789", "abc789");
		// Only the wrong old password needs a server reply, so its toast is awaited, while the
		// empty-field and mismatch toasts are checked at once.
		awaitToast("原密码错误");
		assertFalse(a.isFinishing());
		// The refused change has left the original password working.
		assertEquals("登录成功", login("13700000302", "123456"));
	}
}
