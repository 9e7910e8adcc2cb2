/*
 * Tests the points screen and the rules screen it opens, with the account's activity created by
 * direct backend calls. The first test earns points by signing in for the day and publishing a
 * post. It then checks the total, that the newest record comes first, and the grouped rules. The
 * second test makes the stored session stale and expects the server's refusal in the page's empty
 * view.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.usercenter.integral.MyIntegralActivity_;
import com.renranor.asforum.usercenter.integral.MyIntegralExpalianActivity_;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

/** My points and the points rules. */
@RunWith(AppTestRunner.class)
public class IntegralTest {

	@Test
	public void myPointsShowTheNewestRecordFirstAndOpenTheRules() throws Exception {
		newUser("13610000001");
		Store.User me = user("13610000001");
		// The sign-in and the post give two records; the 7 shown is the sign-in's 5, per the rule
		// line checked below, plus the post's 2.
		call("JUDGEMETHOD", "Sign", "userid", me.userid, "session", me.session);
		call("JUDGEMETHOD", "PublishNate", "Userid", me.userid, "Session", me.session, "Section_id", "sec1",
				"School_id", "s1", "Title", "积分帖", "Content", "x");

		MyIntegralActivity_ a = open(MyIntegralActivity_.class, MyIntegralActivity_.intent(mine()).get());
		ListView records = UserListRows.list(a.findViewById(R.id.listView));
		Await.until(() -> UserListRows.count(records) == 2);
		assertEquals("7", text(a, R.id.currentintegral));
		// The post was made second yet is row 0, because records are listed newest first.
		assertEquals("发帖", UserListRows.text(records, 0, R.id.integralfrom));
		assertEquals("+2", UserListRows.text(records, 0, R.id.integral_number));
		assertEquals("每日签到", UserListRows.text(records, 1, R.id.integralfrom));

		MyIntegralExpalianActivity_ rules = follow(a, R.id.integral, MyIntegralExpalianActivity_.class);
		// The rules screen shows the same total as the screen it was opened from.
		assertEquals("7", text(rules, R.id.integral));
		ListView groups = (ListView) rules.findViewById(R.id.listView);
		Await.until(() -> UserListRows.count(groups) == 2);
		assertEquals("每日签到", UserListRows.text(groups, 0, R.id.explain));
		// Each rules group row holds its own inner list of lines, which is read from that row.
		ListView lines = (ListView) UserListRows.row(groups, 0).findViewById(R.id.nolistView);
		assertEquals("每天签到一次得5积分", UserListRows.text(lines, 0, R.id.content));
	}

	@Test
	public void aRefusedListIsShownOnThePage() throws Exception {
		newUser("13610000002");
		// logged in again elsewhere: the stored session is no longer valid
		call("JUDGEMETHOD", "UserLogin", "number", "13610000002", "password", "123456", "login_type", "1");
		// Opened after the relogin, so the screen's list request goes out with the old session.
		MyIntegralActivity_ a = open(MyIntegralActivity_.class, MyIntegralActivity_.intent(mine()).get());
		View error = a.findViewById(R.id.progress_empty);
		// The refusal appears in the page's empty view with the server's message, rather than as
		// rows.
		Await.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("请先登录", text(a, R.id.progress_empty));
	}
}
