/*
 * Checks the search screen opened for second-hand goods. Its hot words load into a grid, and a
 * search with nothing typed only toasts. A hot word or a typed keyword opens the goods list
 * filtered by it. Each opened list's rows are read through results.
 */
package com.renranor.asforum.shoppingmall;

import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.follow;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

	static GridView results(GoodsListActivity_ list) {
		// Unwraps the pull-to-refresh view to reach the grid whose rows hold the results.
		return ((PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
	}

	@Test
	public void aHotWordOrATypedKeywordOpensTheGoodsThatMatchIt() throws Exception {
		MallScreens.school("s1");
		// As the mall tab and the category screen open it for second-hand goods.
		SearchActivity_ a = MallScreens.open(SearchActivity_.class,
				SearchActivity_.createIntentBuilder(RuntimeEnvironment.getApplication()).flag("1").position("").positionId("").get());
		GridView hot = (GridView) a.findViewById(R.id.gridView);
		Await.until(() -> rows(hot, R.id.searchname).equals(Arrays.asList("手机", "教材")));

		click(a, R.id.search);
		assertEquals("请输入搜索的内容！", toast());
		// A blank keyword must start nothing, so the next started activity is null.
		assertNull(shadowOf(a).getNextStartedActivity());

		tap(hot, 0);
		// The hot word 手机 matches only 九成新手机 and also becomes the list's title.
		GoodsListActivity_ byHotWord = follow(a, GoodsListActivity_.class);
		Await.until(() -> rows(results(byHotWord), R.id.goodscontent).equals(Arrays.asList("九成新手机")));
		assertEquals("手机", text(byHotWord, R.id.listtitle));

		// 数学 occurs in 高等数学教材, the only item the list is expected to show.
		MallScreens.type(a, R.id.searchedit, "数学");
		click(a, R.id.search);
		GoodsListActivity_ typed = follow(a, GoodsListActivity_.class);
		Await.until(() -> rows(results(typed), R.id.goodscontent).equals(Arrays.asList("高等数学教材")));
	}
}
