/*
 * Checks a level-1 category's goods list against the test backend. The first page shows ten rows,
 * pulling up adds the remaining two, and tapping a row opens that item's detail. Coming back
 * reloads from the first page with no row repeated. Goods that other tests put in this category
 * are removed first, so only the twelve stocked items are listed.
 */
package com.renranor.asforum.shoppingmall;

import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import forumbackend.Store;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class GoodsListActivityTest {

	@Test
	public void aCategorysGoodsComePageByPageAndComingBackDoesNotRepeatThem() throws Exception {
		MallScreens.school("s1");
		// goods that earlier tests posted to this category are newer and would come first
		Store store = TestBackend.get().store();
		synchronized (store) {
			// Removes only other goods of school s1 in category c3; the stocked c3- items and the
			// goods of other schools or categories stay.
			store.goods.values().removeIf(g -> "s1".equals(g.schoolId) && "c3".equals(g.class1) && !g.id.startsWith("c3-"));
		}
		MallScreens.stockGoods("c3", "台灯", 12);
		// As the mall tab's category grid opens a level-1 category.
		ActivityController<GoodsListActivity_> screen = Robolectric.buildActivity(GoodsListActivity_.class, GoodsListActivity_
				.intentBuilder(MallScreens.tab()).classId("c3").title("生活").sign("goodslist").flag("1").get()).setup();
		GoodsListActivity_ a = screen.get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.gridView);
		GridView grid = pull.getRefreshableView();
		// Ten is the first page: twelve items are stocked and the pull-up later adds exactly two.
		Await.until(() -> grid.getAdapter().getCount() == 10);
		assertEquals("生活", text(a, R.id.listtitle));
		// The newest item, 台灯12, leads the list.
		assertEquals("台灯12", rows(grid, R.id.goodscontent).get(0));

		MallScreens.pullUp(pull);
		Await.until(() -> grid.getAdapter().getCount() == 12 && !pull.isRefreshing());
		// Row 11 is the twelfth and oldest, whose item id is c3-1.
		assertEquals("台灯1", rows(grid, R.id.goodscontent).get(11));
		tap(grid, 11);
		Intent detail = MallScreens.started(a, GoodsDetailActivity_.class);
		assertEquals("c3-1", detail.getStringExtra("goodsid"));

		// Back from the item: the list is loaded again from its first page, no row twice.
		screen.pause().stop().restart().resume();
		Await.until(() -> !pull.isRefreshing() && grid.getAdapter().getCount() == 10);
		List<String> shown = rows(grid, R.id.goodscontent);
		assertTrue(shown.toString(), new HashSet<String>(shown).size() == 10 && shown.get(0).equals("台灯12"));
	}
}
