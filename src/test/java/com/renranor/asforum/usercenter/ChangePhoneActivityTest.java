/*
 * Walks the change-phone screen, reached from the profile's phone row, against the test backend.
 * askCode makes a fresh account, enters the new number and asks for a code, then checks that the
 * button has switched to its countdown. The tests then enter either the code the backend recorded
 * for that number or a wrong one. They check the toast, the saved login prefs and the accounts the
 * backend holds.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.usercenter.UserCenterScreens.follow;
import static com.renranor.asforum.usercenter.UserCenterScreens.newUser;
import static com.renranor.asforum.usercenter.UserCenterScreens.profile;
import static com.renranor.asforum.usercenter.UserCenterScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.zhl.library.handler.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ChangePhoneActivityTest {

	/** The phone screen opened from the profile's phone row, with a code asked for that number. */
	private static ChangePhoneActivity_ askCode(String oldPhone, String newPhone) throws Exception {
		newUser(oldPhone);
		ChangePhoneActivity_ a = follow(profile(), R.id.phone_layout, ChangePhoneActivity_.class);
		type(a, R.id.newphone_edt, newPhone);
		click(a, R.id.getcode);
		// Lets the code request finish before the button's label is read.
		Await.settled();
		assertTrue(text(a, R.id.getcode).endsWith("秒后重新发送"));
		return a;
	}

	@Test
	public void changesThePhoneWithTheSmsCode() throws Exception {
		ChangePhoneActivity_ a = askCode("13700000201", "13700000202");
		// lastCode gives the code the backend issued for the new number, so no real SMS is
		// involved.
		type(a, R.id.newcode_edt, TestBackend.get().lastCode("13700000202"));
		click(a, R.id.sure);
		Await.until(a::isFinishing);
		assertEquals("修改成功", toast());
		// The change must reach both the saved userinfo prefs and the backend: the old number no
		// longer finds a user, and the new one finds a user with that phone.
		assertEquals("13700000202", PrefsHelper.getAll("userinfo").get("phone"));
		assertNull(user("13700000201"));
		assertEquals("13700000202", user("13700000202").phone);
	}

	@Test
	public void eachFieldIsCheckedAndAWrongCodeIsRefused() throws Exception {
		newUser("13700000203");
		ChangePhoneActivity_ a = follow(profile(), R.id.phone_layout, ChangePhoneActivity_.class);
		click(a, R.id.getcode);
		assertEquals("请输入手机号", toast());
		type(a, R.id.newphone_edt, "12345");
		click(a, R.id.getcode);
		assertEquals("手机号不合法，请重新输入", toast());
		// An invalid number is cleared from the field, not left in place for editing.
		assertEquals("", text(a, R.id.newphone_edt));

		a = askCode("13700000204", "13700000205");
		click(a, R.id.sure);
		assertEquals("请输入验证码", toast());
		// Picks a code that differs from the issued one: 000000, or 111111 if 000000 happens to be
		// the issued code.
		type(a, R.id.newcode_edt, "000000".equals(TestBackend.get().lastCode("13700000205")) ? "111111" : "000000");
		click(a, R.id.sure);
		awaitToast("验证码错误");
		// A refused code keeps the screen open and leaves the account's stored phone unchanged.
		assertFalse(a.isFinishing());
		assertEquals("13700000204", user("13700000204").phone);
	}
}
