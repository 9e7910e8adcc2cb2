/*
 * Drives the vote-area list, a vote's detail screen and the new-vote form through VoteScreens, and
 * checks them against TestBackend's Store. The list and detail tests read the seeded data: one
 * area shows a picture and share details, and the other has its picture layout hidden and shows as
 * ended. The error test wraps screen starts in TestBackend.unreachable(). The form test walks the
 * validation toasts in field order, submits, and then reads the saved vote back under the store's
 * lock. pickTime() drives the popup date picker that the form opens for its start and end fields.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.forum.FormScreens.next;
import static com.renranor.asforum.forum.VoteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;

import forumbackend.Store;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The vote areas, a vote's details, a new vote. */
@RunWith(AppTestRunner.class)
public class VoteAreaTest {

	@Test
	public void theSchoolsVoteAreasShowInTheList() {
		VoteareaActivity_ a = areas();
		// areas() has already waited for rows, so the content layout must be showing by now.
		assertEquals(View.VISIBLE, a.findViewById(R.id.mainLayout).getVisibility());
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listView);
		// position() finds the row whose title matches and row() gives that row's view; the test
		// then reads the vote's description from its content field.
		assertEquals("校园歌手大赛", text(row(list, position(list, R.id.title, "十佳歌手")), R.id.content));
		position(list, R.id.title, "往届评选");
	}

	@Test
	public void theDetailShowsPicturesOrHtmlWithTheLiveCountsAndShares() {
		ActivityDetailActivity_ d = open(ActivityDetailActivity_.class, detailOf("十佳歌手")).get();
		assertEquals("十佳歌手", text(d, R.id.titleTv));
		assertEquals("校园歌手大赛", text(d, R.id.item_content));
		// This seeded vote fills the picture area with exactly one child.
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.layout_02)).getChildCount());
		// The expected sign-up count is computed from the store rather than hard-coded, so
		// sign-ups added by other tests still match. The store is read under its own lock, as
		// every test here does.
		Store store = TestBackend.get().store();
		int signups;
		synchronized (store) {
			signups = (int) store.candidates.values().stream().filter(c -> c.voteId.equals("v1")).count();
		}
		// num_tv is filled by a later request, so it is polled instead of read once.
		until(() -> String.valueOf(signups).equals(text(d, R.id.num_tv)));

		click(d, R.id.share_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog lists platform names, and clicking the index of Wechat.NAME picks that
		// platform.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(Wechat.NAME));
		// OnekeyShare.getLastShown() keeps the last share sheet shown; the test expects its title
		// to be the vote's title and its text the vote's description.
		until(() -> OnekeyShare.getLastShown() != null
				&& "十佳歌手".equals(OnekeyShare.getLastShown().getShareParams().getTitle()));
		assertEquals("校园歌手大赛", OnekeyShare.getLastShown().getShareParams().getText());

		// The second seeded vote hides the picture layout and reports itself as ended.
		ActivityDetailActivity_ html = open(ActivityDetailActivity_.class, detailOf("往届评选")).get();
		assertEquals(View.GONE, html.findViewById(R.id.layout_01).getVisibility());
		assertEquals("已结束", text(html, R.id.item_content2));
	}

	@Test
	public void anUnreachableServerIsShownOnTheListAndTheDetail() {
		// The detail intent is taken while the backend still answers, because detailOf() needs the
		// list loaded first.
		Intent detail = detailOf("十佳歌手");
		// try-with-resources brings the backend back when the block ends, even if an assertion
		// fails inside it.
		try (TestBackend.Unreachable off = TestBackend.unreachable()) {
			// The screen is opened directly instead of through areas(), which would wait forever
			// for rows that never come.
			VoteareaActivity_ a = open(VoteareaActivity_.class, VoteareaActivity_.intent(RuntimeEnvironment.getApplication()).get()).get();
			until(() -> a.findViewById(R.id.progress_empty).getVisibility() == View.VISIBLE);
			assertEquals("网络异常", text(a, R.id.progress_empty));
			// The detail screen reports the same error as a toast, not in its layout.
			open(ActivityDetailActivity_.class, detail);
			until(() -> "网络异常".equals(toast()));
		}
	}

	@Test
	public void aNewVoteWithAPictureAndATimeWindowThenShowsInTheVoteAreas() throws Exception {
		TestLogin.as("13800000001");
		VoteareaActivity_ areas = areas();
		click(areas, R.id.right_btn);
		ActivityController<SendVoteActivity_> screen = open(SendVoteActivity_.class, next(areas));
		SendVoteActivity_ s = screen.get();
		// Each submit fails on the first empty field. The loop asserts that field's toast and then
		// fills it, so checks[] and fills[] must follow the form's own validation order.
		String[] checks = {"请输入标题", "请输入简介", "请选择开始时间", "请选择结束时间", "请输入活动最大参加人数", "请输入活动描述"};
		Runnable[] fills = {() -> type(s, R.id.edt_title, "班级之星"), () -> type(s, R.id.edt_intro, "评选班级之星"),
				() -> pickTime(s, R.id.tv_starttime, 0), () -> pickTime(s, R.id.tv_endtime, 1),
				() -> type(s, R.id.edt_num, "10"), () -> type(s, R.id.edt_content, "每班推荐一人")};
		for (int i = 0; i < checks.length; i++) {
			click(s, R.id.submit_btn);
			assertEquals(checks[i], toast());
			fills[i].run();
		}
		// Adds one picture through the grid's add cell, which the pics check below expects.
		pickPicture(screen, R.id.nogridview);
		click(s, R.id.submit_btn);
		// The screen finishing is the sign that the submit went through.
		until(s::isFinishing);
		assertEquals("发起投票成功", toast());

		Store store = TestBackend.get().store();
		synchronized (store) {
			// get() throws if no vote with this title was stored, which fails the test.
			Store.Vote v = store.votes.values().stream().filter(x -> x.title.equals("班级之星")).findFirst().get();
			// sec3 is the section id that areas() put on the list's intent, carried through to the
			// form.
			assertEquals("sec3", v.sectionId);
			assertEquals(1, v.pics.size());
			assertTrue(v.start.compareTo(v.end) < 0);
		}
		// A fresh areas() loads the list again, so the new vote must come back from the backend.
		AdapterView<?> list = (AdapterView<?>) areas().findViewById(R.id.listView);
		assertEquals("评选班级之星", text(row(list, position(list, R.id.title, "班级之星")), R.id.content));
	}

	/** Opens the screen's date-time picker, moves the date that many years on, and confirms. */
	private static void pickTime(SendVoteActivity_ s, int id, int yearsOn) {
		// The popup is taken as the app's latest one. Month and day are kept, so only the year
		// moves: year Y with yearsOn 1 becomes Y+1 on the same month and day.
		click(s, id);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		DatePicker date = (DatePicker) popup.getContentView().findViewById(R.id.datepicker);
		date.updateDate(date.getYear() + yearsOn, date.getMonth(), date.getDayOfMonth());
		tap(popup.getContentView().findViewById(R.id.sure_btn));
	}
}
