/*
 * Exercises the forum section screen against TestBackend. Each test opens the screen through open
 * or section, which set the selected school to s1 and hand the activity a HomeModuleEntity. The
 * tests then check the header, list rows, tab switching, pull-to-refresh, banners, the write and
 * search buttons, and an unknown section's message. post writes rows straight into the backend
 * Store under the store's lock, so a test can seed data before the screen opens or before a pull.
 * Checks that depend on asynchronous replies poll with until or settled instead of asserting once.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.settled;
import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.view.SearchActivity_;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A forum section (校园杂谈, sec1) as Home and the module manager open it. */
@RunWith(AppTestRunner.class)
public class ForumModuleTest {

	/**
	 * TestBackend.get() runs first so the backend exists before the activity sends anything. The
	 * school id is set on the shared singleton before the activity is built, so it is in place
	 * from the start.
	 */
	static ForumModuleActivity_ open(String id, String title) {
		TestBackend.get();
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = "s1";
		HomeModuleEntity module = new HomeModuleEntity();
		module.moduleid = id;
		module.title = title;
		return FormScreens.open(ForumModuleActivity_.class,
				ForumModuleActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withEntity(module).get());
	}

	/**
	 * Returns only after loaded has run on the post list, so callers can read its rows straight
	 * away.
	 */
	static ForumModuleActivity_ section() {
		ForumModuleActivity_ s = open("sec1", "校园杂谈");
		loaded(s, R.id.noScrolllsitview);
		return s;
	}

	/**
	 * Builds a post in the given section for school s1, with content equal to the title, the
	 * current time, and an id from store.nextId("n"). It is stored while holding the store's
	 * monitor, the same lock the tests take before changing stored fields. The stored object is
	 * returned so a test can later change it under that lock, or compare its id with an intent
	 * extra.
	 */
	static Store.Post post(String section, String author, String title) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.Post p = new Store.Post();
			p.id = store.nextId("n");
			p.sectionId = section;
			p.schoolId = "s1";
			p.authorId = author;
			p.title = title;
			p.content = title;
			p.time = System.currentTimeMillis();
			store.posts.put(p.id, p);
			return p;
		}
	}

	@Test
	public void theSectionShowsItsHeaderAndPostsInEachTabAndAPullShowsNewOnes() {
		ForumModuleActivity_ s = section();
		assertEquals("校园杂谈", text(s, R.id.title_tv));
		assertEquals("校园杂谈", text(s, R.id.forumTitle_tv));
		assertEquals("聊聊校园里的新鲜事", text(s, R.id.intro_tv));
		// Only the form of the topic count is checked, not its number.
		assertTrue(text(s, R.id.topic_count_tv).matches("主题：\\d+"));
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.noScrolllsitview);
		// The pinned welcome post shows its top marker, while an ordinary post has it INVISIBLE,
		// which keeps the marker's space in the row.
		assertEquals(View.VISIBLE, row(list, position(list, R.id.item_title, "欢迎新同学")).findViewById(R.id.item_top).getVisibility());
		View row = row(list, position(list, R.id.item_title, "食堂哪家好吃"));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.item_top).getVisibility());
		assertEquals("小红", text(row, R.id.item_name));

		// Each tab is clicked in turn, ending back on rb_left. Each must fill the list and include
		// 食堂哪家好吃; position fails with an AssertionError when a title is absent.
		for (int tab : new int[] {R.id.rb_middle, R.id.rb_right, R.id.rb_left}) {
			click(s.findViewById(tab));
			until(() -> list.getAdapter().getCount() > 0);
			position(list, R.id.item_title, "食堂哪家好吃");
		}
		// The post is added after the first load, so it can only appear through the pull-down
		// refresh.
		Store.Post fresh = post("sec1", "u2", "新来的帖子");
		MallScreens.pullDown((PullToRefreshBase<?>) s.findViewById(R.id.pullToRefreshScrollView));
		until(() -> shows(list, "新来的帖子"));
		Intent detail = tap(s, list, R.id.item_title, "新来的帖子");
		assertEquals(ForumDetialActivity_.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the stored post's id as forumId and "0" as flag.
		assertEquals(fresh.id, detail.getStringExtra("forumId"));
		assertEquals("0", detail.getStringExtra("flag"));
	}

	@Test
	public void theTabsListAllPostsNewestFirstTheBestPostsAndTheMostReadThenMostCommented() {
		// The three posts are created in the order read, commented, plain. read gets 1001 views,
		// the other two tie at 1000, and commented alone gets a comment.
		Store.Post read = post("sec1", "u1", "读得最多"), commented = post("sec1", "u2", "读得一样评论多"), plain = post("sec1", "u2", "读得一样");
		Store store = TestBackend.get().store();
		synchronized (store) {
			read.browse = 1001;
			commented.browse = plain.browse = 1000;
		}
		ForumDetailTest.comment(commented, "u1", "同感");
		ForumModuleActivity_ s = section();
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.noScrolllsitview);
		List<String> all = rows(list, R.id.item_title);
		// On the all-posts tab the newest comes first. If plain is at index k, rows k to k+2 must
		// be plain, commented, read.
		assertEquals(Arrays.asList("读得一样", "读得一样评论多", "读得最多"), all.subList(all.indexOf("读得一样"), all.indexOf("读得一样") + 3));

		// The middle tab lists only 食堂哪家好吃.
		click(s.findViewById(R.id.rb_middle));
		until(() -> rows(list, R.id.item_title).equals(Arrays.asList("食堂哪家好吃")));

		click(s.findViewById(R.id.rb_right));
		until(() -> rows(list, R.id.item_title).contains("读得最多"));
		List<String> hot = rows(list, R.id.item_title);
		// The right tab ranks by views first: read, with 1001, leads. The tie at 1000 is broken by
		// comments, so commented, with one, comes before plain.
		assertEquals(Arrays.asList("读得最多", "读得一样评论多", "读得一样"), hot.subList(hot.indexOf("读得最多"), hot.indexOf("读得最多") + 3));

		// a tab left before its reply came (two quick taps) adds nothing to the next tab's list
		MallScreens.tap(s.findViewById(R.id.rb_middle));
		// performClick switches tabs at once, right after the tap on rb_middle. settled then waits
		// out the pending replies, and the list must still equal the right tab's rows exactly.
		s.findViewById(R.id.rb_right).performClick();
		settled();
		assertEquals(hot, rows(list, R.id.item_title));
	}

	@Test
	public void aBannerOpensItsPostOrItsAddressAndAWrongAddressIsRefused() {
		Store store = TestBackend.get().store();
		Store.Rec postBanner;
		synchronized (store) {
			// b3 is the existing banner that opens a post. The two web banners are cloned from it
			// with type_flag 0, one with a full http URL and one without a scheme. Each is added
			// only if no banner with that id exists, so repeated runs do not duplicate them.
			postBanner = store.find("banner", "lunbo_id", "b3");
			for (String[] b : new String[][] {{"b31", "http://example.com/sec1"}, {"b32", "example.com"}}) {
				if (store.find("banner", "lunbo_id", b[0]) == null) {
					Store.Rec web = (Store.Rec) postBanner.clone();
					web.put("lunbo_id", b[0]);
					web.put("url", b[1]);
					web.put("type_flag", "0");
					store.tables.get("banner").add(web);
				}
			}
		}
		// The click count is read before opening so the increment caused by the tap can be
		// checked.
		int clicks = postBanner.i("clicks");
		ForumModuleActivity_ s = section();
		// The pager may not exist yet, so the wait checks for the view before counting its three
		// pages.
		until(() -> s.findViewById(R.id.banner_vwp) != null
				&& ((ViewPager) s.findViewById(R.id.banner_vwp)).getAdapter().getCount() == 3);
		ViewPager pager = (ViewPager) s.findViewById(R.id.banner_vwp);

		// Page 0 is b3. It opens the detail screen with forumId n2, adid b3 and type 1, and the
		// backend's click count rises by exactly one.
		Intent opened = tapBanner(s, pager, 0);
		assertEquals(ForumDetialActivity_.class.getName(), opened.getComponent().getClassName());
		assertEquals("n2", opened.getStringExtra("forumId"));
		assertEquals("b3", opened.getStringExtra("adid"));
		assertEquals(1, opened.getIntExtra("type", 0));
		until(() -> postBanner.i("clicks") == clicks + 1);

		opened = tapBanner(s, pager, 1);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/sec1", opened.getDataString());

		// Toasts are cleared so toast() reads only the one the third banner raises. That banner's
		// scheme-less address starts nothing and shows 地址错误！.
		ShadowToast.reset();
		assertEquals(null, tapBanner(s, pager, 2));
		assertEquals("地址错误！", toast());
	}

	/**
	 * Clicks the image on page i and returns what next gives for the screen. For the refused
	 * banner that is null.
	 */
	static Intent tapBanner(ForumModuleActivity_ s, ViewPager pager, int i) {
		click(MallScreens.page(pager, i).findViewById(R.id.item_image));
		return next(s);
	}

	@Test
	public void writeAsksForALoginFirstAndSearchOpensTheSearch() {
		// With login_flag false, write leads to the login screen, while search opens the search
		// screen regardless.
		PrefsHelper.put("other", "login_flag", false);
		ForumModuleActivity_ s = section();
		click(s.findViewById(R.id.write));
		assertEquals(LoginActivity_.class.getName(), next(s).getComponent().getClassName());
		click(s.findViewById(R.id.search));
		assertEquals(SearchActivity_.class.getName(), next(s).getComponent().getClassName());

		TestLogin.as("13800000001");
		// After logging in, a fresh section screen is opened. Write then opens the composer with
		// this section's id and name.
		s = section();
		click(s.findViewById(R.id.write));
		Intent write = next(s);
		assertEquals(PostForumActivity_.class.getName(), write.getComponent().getClassName());
		assertEquals("sec1", write.getStringExtra("section_id"));
		assertEquals("校园杂谈", write.getStringExtra("section_name"));
	}

	@Test
	public void aMissingSectionShowsTheServersMessage() {
		// sec0 is not a section the backend knows. The screen shows the server's message in
		// progress_empty.
		ForumModuleActivity_ s = open("sec0", "旧版块");
		until(() -> "版块不存在".equals(text(s, R.id.progress_empty)));
	}

	/**
	 * Turns position's AssertionError into false, so until can poll for a row that may not be
	 * there yet.
	 */
	private static boolean shows(AdapterView<?> list, String title) {
		try {
			position(list, R.id.item_title, title);
			return true;
		} catch (AssertionError notYet) {
			return false;
		}
	}
}
