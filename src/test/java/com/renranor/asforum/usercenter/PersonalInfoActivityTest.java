/*
 * Checks the profile screen against the test backend. Text rows are edited through a popup edit
 * window, wheel rows through a popup picker, the school through the campus picker's result and the
 * head picture through the picture picker. Each save is confirmed by its toast, then checked both
 * in the backend store and in the userinfo preferences. The last test checks a refused edit, and
 * what the screen shows once the session has been cleared on the server.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.usercenter.UserCenterScreens.edit;
import static com.renranor.asforum.usercenter.UserCenterScreens.newUser;
import static com.renranor.asforum.usercenter.UserCenterScreens.pickPicture;
import static com.renranor.asforum.usercenter.UserCenterScreens.profile;
import static com.renranor.asforum.usercenter.UserCenterScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.view.SelectCampusActivity_;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PersonalInfoActivityTest {

	private static String pref(String key) {
		// String.valueOf turns a missing key into the text null, so an absent value still compares
		// as a string.
		return String.valueOf(PrefsHelper.getAll("userinfo").get(key));
	}

	/** Confirms the wheel picker the row opens at its first entries; waits for the reply. */
	private static void pickFirst(Activity a, int row) throws InterruptedException {
		// Cleared first so the awaited toast comes from this save and not from an earlier one.
		ShadowToast.reset();
		click(a, row);
		// The picker is the application's latest popup window, and its confirm button saves
		// whatever the wheels show when they open.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure_btn));
		awaitToast("修改成功");
	}

	@Test
	public void showsTheProfileAndSavesEachTextEdit() throws Exception {
		newUser("13700000101");
		PersonalInfoActivity_ a = profile();
		// A new user shows a nickname the backend built from the last four digits of the phone,
		// sex shown as private, and no real-name check.
		assertEquals("用户0101", text(a, R.id.nickName_tv));
		assertEquals("13700000101", text(a, R.id.phone_tv));
		assertEquals("保密", text(a, R.id.sex_tv));
		assertEquals("未认证", text(a, R.id.check_tv));

		// Each edit waits for its success toast before the next one starts, so the saves reach the
		// server in order.
		edit(a, R.id.changesign_layout, "天天向上", "修改成功");
		edit(a, R.id.nickName_layout, "阿明", "修改成功");
		edit(a, R.id.weChatid_layout, "wx_aming", "修改成功");
		edit(a, R.id.department_layout, "计算机学院", "修改成功");
		edit(a, R.id.specialty_layout, "软件工程", "修改成功");
		assertEquals("天天向上", text(a, R.id.sign_tv));
		// The nickname also updates the header name.
		assertEquals("阿明", text(a, R.id.head_name));
		assertEquals("计算机学院", text(a, R.id.department_tv));
		Store.User u = user("13700000101");
		// The backend keeps the WeChat id in wchat, the department in college and the specialty in
		// major.
		assertEquals("天天向上|阿明|wx_aming|计算机学院|软件工程",
				u.sign + "|" + u.nickName + "|" + u.wchat + "|" + u.college + "|" + u.major);
		// the college is stored as the college, the school is left alone
		assertEquals("阿明|wx_aming|计算机学院|软件工程|", pref("nick_name") + "|" + pref("wchat") + "|"
				+ pref("college") + "|" + pref("major") + "|" + pref("school_name"));
	}

	@Test
	public void savesBirthdaySexSchoolAndHeadPicture() throws Exception {
		newUser("13700000102");
		PersonalInfoActivity_ a = profile();
		// The first entry of each wheel is saved, and the date is shown without zero padding.
		pickFirst(a, R.id.birthday_layout);
		assertEquals("1960-1-1", text(a, R.id.birthday_tv));
		// The first entry of the sex wheel is male, stored as M.
		pickFirst(a, R.id.sex_layout);
		assertEquals("男", text(a, R.id.sex_tv));

		ShadowToast.reset();
		click(a, R.id.university_layout);
		// The campus picker is started with type 2, and its result is fed back as if a school had
		// been chosen.
		Intent campus = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectCampusActivity_.class.getName(), campus.getComponent().getClassName());
		assertEquals("2", campus.getStringExtra("type"));
		// RESULT_OK with a name and an id makes the screen save the school, and the store gets
		// both.
		shadowOf(a).receiveResult(campus, Activity.RESULT_OK, new Intent().putExtra("NAME", "清华大学").putExtra("ID", "s2"));
		awaitToast("修改成功");
		assertEquals("清华大学", text(a, R.id.university_tv));

		// The picked picture is uploaded; the stored path starts with head/, and the same path is
		// written to the preferences.
		pickPicture(a, R.id.headimg);
		awaitToast("头像上传成功");
		Store.User u = user("13700000102");
		assertEquals("1960-1-1|M|s2|清华大学", u.birthday + "|" + u.sex + "|" + u.schoolId + "|" + u.schoolName);
		assertTrue(u.headpicture.startsWith("head/"));
		// The preferences hold the same values as the store, read back as strings.
		assertEquals(u.headpicture + "|s2|M|1960-1-1", pref("headpicture") + "|" + pref("school_id") + "|"
				+ pref("sex") + "|" + pref("birthday"));
	}

	@Test
	public void aRefusedEditIsShownAndAStaleSessionShowsTheError() throws Exception {
		newUser("13700000103");
		PersonalInfoActivity_ a = profile();
		// The server refuses a blank nickname with its message, and the nickname on screen stays
		// unchanged.
		edit(a, R.id.nickName_layout, " ", "昵称不能为空");
		assertEquals("用户0103", text(a, R.id.nickName_tv));

		Store store = TestBackend.get().store();
		// Clearing the session on the server, under the store's lock, makes the next profile load
		// fail.
		synchronized (store) {
			user("13700000103").session = "";
		}
		// Opened directly instead of through profile, which would wait for a level text that never
		// loads.
		PersonalInfoActivity_ b = MallScreens.open(PersonalInfoActivity_.class,
				PersonalInfoActivity_.intentBuilder(UserCenterScreens.mine()).get());
		View error = b.findViewById(R.id.progress_empty);
		// The error appears in the empty view once the load has been refused.
		Await.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("请先登录", text(b, R.id.progress_empty));
	}
}
