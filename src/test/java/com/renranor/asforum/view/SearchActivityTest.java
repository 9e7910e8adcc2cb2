/*
 * Searches from the search screen against TestBackend and reads the titles of the result rows.
 * search() selects the kind in the spinner, types the keyword and taps search. It then waits until
 * the adapter's items field points at a new object, so a reply with the same rows still counts as
 * done. The second test checks the empty-keyword refusal and the message shown while TestBackend
 * is unreachable.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.adapter.ForumListAdapter;
import com.renranor.asforum.forum.ForumDetialActivity_;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Searching posts, articles and users from the home tab. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

	/** As the home tab's search button opens it: SearchActivity_.intent(this).start(). */
	private static SearchActivity_ open() {
		return MallScreens.open(SearchActivity_.class, SearchActivity_.intent(tab()).get());
	}

	private static ListView results(SearchActivity_ a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Picks the kind (帖子, 文章, 用户), types the keyword, taps search and waits for the rows' titles. */
	private static List<String> search(SearchActivity_ a, int kind, String keyword) throws InterruptedException {
		((Spinner) a.findViewById(R.id.spinner_type)).setSelection(kind);
		// Runs the spinner's pending selection work before typing, so the search goes out for the
		// chosen kind.
		ShadowLooper.idleMainLooper();
		type(a, R.id.edt_search, keyword);
		// Compared by reference, not by contents: before is the list object held just before the
		// tap.
		Object before = ((ForumListAdapter) results(a).getAdapter()).items;
		click(a, R.id.right_btn);
		Await.until(() -> ((ForumListAdapter) results(a).getAdapter()).items != before);
		return rows(results(a), R.id.item_title);
	}

	@Test
	public void postsArticlesAndUsersAreFoundAndARowOpensThePost() throws InterruptedException {
		SearchActivity_ a = open();
		// posts match title or text, articles the title only, users the author's name
		assertTrue(search(a, 0, "新学期快乐").contains("欢迎新同学"));
		assertFalse(search(a, 1, "新学期快乐").contains("欢迎新同学"));
		assertTrue(search(a, 1, "高数复习").contains("高数复习资料"));
		List<String> byUser = search(a, 2, "小红");
		assertTrue(byUser.contains("食堂哪家好吃"));

		// The row is found by title in the list search returned, so the tap hits that position;
		// its post id "n2" must reach the detail screen as forumId.
		tap(results(a), byUser.indexOf("食堂哪家好吃"));
		assertEquals("n2", started(a, ForumDetialActivity_.class).getStringExtra("forumId"));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAnUnreachableServerIsShown() throws InterruptedException {
		SearchActivity_ a = open();
		click(a, R.id.right_btn);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// An empty keyword sends nothing, so the adapter never gets its first items list.
		assertNull(((ForumListAdapter) results(a).getAdapter()).items);

		// Closing the resource ends the unreachable state when the block exits, even if an
		// assertion inside it fails.
		try (TestBackend.Unreachable off = TestBackend.unreachable()) {
			type(a, R.id.edt_search, "食堂");
			click(a, R.id.right_btn);
			Await.until(() -> a.findViewById(R.id.progress_empty).getVisibility() == View.VISIBLE);
			assertEquals("网络异常", text(a, R.id.progress_empty));
		}
	}
}
