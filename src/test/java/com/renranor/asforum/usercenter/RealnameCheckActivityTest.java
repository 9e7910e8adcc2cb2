/*
 * Checks the real-name form reached from the profile. The name, ID number and two ID pictures are
 * filled in and submitted to the test backend. The first test keeps the profile's activity
 * controller so it can pause and resume the profile and see the pending state. The second submits
 * after each field to check the order of the form's checks, and finally the server refuses the ID
 * number.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.usercenter.UserCenterScreens.follow;
import static com.renranor.asforum.usercenter.UserCenterScreens.newUser;
import static com.renranor.asforum.usercenter.UserCenterScreens.pickPicture;
import static com.renranor.asforum.usercenter.UserCenterScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class RealnameCheckActivityTest {

	@Test
	public void uploadsTheIdCardAndTheProfileThenShowsPending() throws Exception {
		newUser("13700000401");
		// Built with a controller instead of open, so the same profile can be paused and resumed
		// after the submit.
		ActivityController<PersonalInfoActivity_> profile = Robolectric.buildActivity(PersonalInfoActivity_.class,
				PersonalInfoActivity_.intentBuilder(UserCenterScreens.mine()).get()).setup();
		// The unverified label shows that the profile has loaded and that its row still leads to
		// the form.
		Await.until(() -> "未认证".equals(text(profile.get(), R.id.check_tv)));
		RealnameCheckActivity_ a = follow(profile.get(), R.id.realname_layout, RealnameCheckActivity_.class);
		type(a, R.id.realname, "王小明");
		type(a, R.id.realid, "11010119900101123X");
		pickPicture(a, R.id.frontImg);
		pickPicture(a, R.id.fanImg);
		click(a, R.id.submit);
		// The form finishes once the server accepts; the store then holds the name, the ID number
		// and check flag W.
		Await.until(a::isFinishing);
		assertEquals("提交成功，请等待审核", toast());
		Store.User u = user("13700000401");
		assertEquals("王小明|11010119900101123X|W", u.realName + "|" + u.idcard + "|" + u.checkflag);

		// Pausing and resuming reloads the profile, which now shows the pending label.
		profile.pause().resume();
		Await.until(() -> "待审核".equals(text(profile.get(), R.id.check_tv)));
		tap(profile.get().findViewById(R.id.realname_layout));
		// While the check is pending, tapping the row starts no screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(profile.get()).getNextStartedActivity());
	}

	@Test
	public void eachFieldIsCheckedAndABadIdNumberIsRefused() throws Exception {
		newUser("13700000402");
		RealnameCheckActivity_ a = follow(UserCenterScreens.profile(), R.id.realname_layout, RealnameCheckActivity_.class);
		// Each submit names the first missing field, in this order: name, ID number, front
		// picture, back picture.
		click(a, R.id.submit);
		assertEquals("请输入姓名", toast());
		type(a, R.id.realname, "李四");
		click(a, R.id.submit);
		assertEquals("请输入身份证号", toast());
		// The short number is not refused before the pictures are in place; its format error only
		// arrives after the final submit, and is awaited as a reply.
		type(a, R.id.realid, "12345");
		click(a, R.id.submit);
		assertEquals("请上传证件正面照", toast());
		pickPicture(a, R.id.frontImg);
		click(a, R.id.submit);
		assertEquals("请上传证件反面照", toast());
		pickPicture(a, R.id.fanImg);
		click(a, R.id.submit);
		awaitToast("身份证号格式不正确");
		// The form stays open and the check flag is still Z, so nothing was stored.
		assertFalse(a.isFinishing());
		assertEquals("Z", user("13700000402").checkflag);
	}
}
