/*
 * Covers a vote's candidates: signing up with a duplicate refused, casting votes with their
 * once-per-user and time-window limits, keyword search, a candidate's detail screen, and the
 * ranking. The tests that vote or sign up log in as different seeded users. Screens are reached
 * the way the app links them, through VoteScreens.candidates() and next(). Backend state is
 * checked or seeded directly in TestBackend's Store under its lock.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** Sign up, the candidates and a vote, search, a candidate's details, the ranking. */
@RunWith(AppTestRunner.class)
public class VoteCandidateTest {

	/**
	 * The candidates, search and candidate-detail screens all keep their grid under the same id,
	 * so this one lookup serves each of them.
	 */
	private static AdapterView<?> grid(android.app.Activity a) {
		return (AdapterView<?>) a.findViewById(R.id.gridView);
	}

	@Test
	public void aUserSignsUpWithAPictureOnceAndJoinsTheCandidates() throws Exception {
		TestLogin.as("13800000003");
		ActivityDetailActivity_ detail = open(ActivityDetailActivity_.class, detailOf("十佳歌手")).get();
		click(detail, R.id.sign_btn);
		ActivityController<SignupActivity_> screen = open(SignupActivity_.class, next(detail));
		SignupActivity_ s = screen.get();
		// The form checks the name first and then the phone, each with its own toast.
		click(s, R.id.submit_btn);
		assertEquals("请输入姓名", toast());
		type(s, R.id.name_edt, "赵六");
		click(s, R.id.submit_btn);
		assertEquals("请输入电话", toast());
		type(s, R.id.phone_edt, "13800000003");
		// Attaches one picture, which the pics check below expects.
		pickPicture(screen, R.id.nogridview);
		click(s, R.id.submit_btn);
		until(s::isFinishing);
		assertEquals("报名成功", toast());
		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.Candidate c = store.candidates.values().stream().filter(x -> x.name.equals("赵六")).findFirst().get();
			assertEquals("v1", c.voteId);
			assertEquals("u3", c.userid);
			assertEquals(1, c.pics.size());
		}
		// card() finds the new candidate by name in the vote's freshly loaded grid.
		card(grid(candidates("十佳歌手")), "赵六");

		// The same user signs up again: the backend refuses, and the screen stays open with a
		// toast instead of finishing.
		click(detail, R.id.sign_btn);
		SignupActivity_ again = open(SignupActivity_.class, next(detail)).get();
		type(again, R.id.name_edt, "赵六");
		type(again, R.id.phone_edt, "13800000003");
		click(again, R.id.submit_btn);
		// The refusal comes from the server's answer, so it is polled.
		until(() -> "您已经报过名了".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aVoteRaisesTheCountsOncePerUserAndOnlyInTheVotesTime() {
		TestLogin.as("13800000001");
		VoteActivityActivity_ a = candidates("十佳歌手");
		// Counts are read before voting so the checks are relative: if the total reads 12, the tap
		// must make it 13.
		int total = Integer.parseInt(text(a, R.id.votenum_tv));
		int votes = Integer.parseInt(text(card(grid(a), "李红"), R.id.vote_number));
		// left_text is the card's vote action.
		tap(card(grid(a), "李红").findViewById(R.id.left_text));
		until(() -> String.valueOf(total + 1).equals(text(a, R.id.votenum_tv)));
		assertEquals("投票成功", toast());
		// The card is looked up again on each poll, since the grid rebinds its views when the
		// counts change.
		until(() -> String.valueOf(votes + 1).equals(text(card(grid(a), "李红"), R.id.vote_number)));

		// The same user voting for another candidate in the same vote is refused.
		tap(card(grid(a), "王明").findViewById(R.id.left_text));
		until(() -> "您已经投过票了，每人限投一票".equals(toast()));

		Store store = TestBackend.get().store();
		synchronized (store) {
			// Seeds a candidate into v2, the ended vote, so its grid has a card to tap;
			// candidates() waits for a non-empty grid.
			Store.Candidate c = new Store.Candidate();
			c.id = "vn-past";
			c.voteId = "v2";
			c.userno = "1";
			c.name = "往届选手";
			store.candidates.put(c.id, c);
		}
		VoteActivityActivity_ past = candidates("往届评选");
		tap(card(grid(past), "往届选手").findViewById(R.id.left_text));
		until(() -> "投票已结束".equals(toast()));
	}

	@Test
	public void searchingTheCandidatesShowsTheMatches() {
		VoteActivityActivity_ a = candidates("十佳歌手");
		// An empty keyword is refused with a toast before any screen opens.
		click(a, R.id.search_btn);
		assertEquals("请输入关键字", toast());
		type(a, R.id.edt_search, "李");
		click(a, R.id.search_btn);
		// The search results open on their own screen, which has its own search box and button.
		VoteSearchActivity_ s = open(VoteSearchActivity_.class, next(a)).get();
		// Only one candidate's name contains the keyword, so the grid settles at one card.
		until(() -> grid(s).getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, s.findViewById(R.id.mainLayout).getVisibility());
		assertEquals("李红", text(row(grid(s), 0), R.id.vote_name));

		// The keyword is cleared to check that the results screen repeats the empty-keyword rule.
		type(s, R.id.edt_search, "");
		click(s, R.id.right_btn);
		assertEquals("请输入关键字", toast());
		type(s, R.id.edt_search, "没有这个人");
		click(s, R.id.right_btn);
		until(() -> grid(s).getAdapter().getCount() == 0);
	}

	@Test
	public void aCandidatesDetailShowsTheirNumbersAndTakesAVote() {
		TestLogin.as("13800000002");
		VoteActivityActivity_ a = candidates("十佳歌手");
		View card = card(grid(a), "王明");
		tap(card.findViewById(R.id.detail_text));
		VoteDetailActivity_ d = open(VoteDetailActivity_.class, next(a)).get();
		assertEquals("王明", text(d, R.id.name_tv));
		// The detail screen's vote count must match the count on the card it was opened from.
		assertEquals("1", text(d, R.id.userno_tv));
		assertEquals(text(card, R.id.vote_number), text(d, R.id.vote_num));
		assertEquals("校园歌手大赛", text(d, R.id.intro_tv));
		// This candidate's picture grid holds one picture.
		assertEquals(1, grid(d).getAdapter().getCount());

		click(d, R.id.vote_btn);
		until(() -> "投票成功".equals(toast()));
		Store store = TestBackend.get().store();
		synchronized (store) {
			// The ballot is stored for this user and the tapped candidate's id.
			assertTrue(store.ballots.stream().anyMatch(b -> b.userid.equals("u2") && b.candidateId.equals("vn1")));
		}
	}

	@Test
	public void theRankingListsTheCandidatesByVotes() {
		TestLogin.as("13800000003");
		VoteActivityActivity_ a = candidates("十佳歌手");
		// The test expects this candidate to be ranked first once this vote is in.
		tap(card(grid(a), "王明").findViewById(R.id.left_text));
		until(() -> "投票成功".equals(toast()));
		click(a, R.id.top_layout);
		TopRankingActivity_ r = open(TopRankingActivity_.class, next(a)).get();
		AdapterView<?> list = (AdapterView<?>) r.findViewById(R.id.listView);
		// The ranking lists every candidate, so it is complete once its count matches the
		// candidates grid.
		until(() -> list.getAdapter().getCount() == grid(a).getAdapter().getCount());
		assertEquals("十佳歌手", text(r, R.id.titleTv));
		assertEquals("1", text(row(list, position(list, R.id.name, "王明")), R.id.ranking));
		// Each row's number is at least the next row's: numbers 5, 5, 3 pass, while 3, 5 fails.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(Integer.parseInt(text(row(list, i - 1), R.id.number)) >= Integer.parseInt(text(row(list, i), R.id.number)));
		}
	}
}
