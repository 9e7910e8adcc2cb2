/*
 * Drives the special-goods list screen under Robolectric against the test backend. Each test opens
 * the screen with the extras the curated-shop tab passes, waits for the grid to load, and then
 * pages, taps or searches. It then checks which detail screen is started and with which goods id.
 * The static open helper sets the school first and builds the intent. The grid helper unwraps the
 * pull-to-refresh wrapper to reach the GridView, whose adapter and rows the checks read.
 */
package com.renranor.asforum.taojingpin;

import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.follow;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.shoppingmall.GoodsListActivity_;
import com.renranor.asforum.shoppingmall.SearchActivity_;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SpecialGoodsListActivityTest {

	/** As the curated-shop tab opens a service ("2", flag "1") or a brand ("3", flag "4"). */
	static SpecialGoodsListActivity_ open(String id, String position, String flag) {
		// The school is set before the intent is built and the activity opened, so it is already
		// in place for the screen's first load.
		MallScreens.school("s1");
		return MallScreens.open(SpecialGoodsListActivity_.class, SpecialGoodsListActivity_.intent(RuntimeEnvironment.getApplication())
				.classId(id).flag(flag).position(position).positionId(id).get());
	}

	static GridView grid(android.app.Activity a) {
		// The adapter and rows belong to the inner GridView, not to the PullToRefreshGridView that
		// the layout id names.
		return ((PullToRefreshGridView) a.findViewById(R.id.gridView)).getRefreshableView();
	}

	@Test
	public void aServicesGoodsComePageByPageAndOpenTheirDetail() throws Exception {
		MallScreens.stockSpecials("sc9", "特惠", 12);
		SpecialGoodsListActivity_ a = open("sc9", "2", "1");
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.gridView);
		// Twelve goods are stocked but the first load shows 10, so a page holds 10 and the pull-up
		// must bring the remaining 2.
		Await.until(() -> grid(a).getAdapter().getCount() == 10);
		MallScreens.pullUp(pull);
		// Waiting on the count alone could pass while the footer refresh is still running; also
		// waiting for isRefreshing to turn false means the tap below lands on a settled grid.
		Await.until(() -> grid(a).getAdapter().getCount() == 12 && !pull.isRefreshing());
		// Stocked titles are the prefix plus a 1-based index, so the twelfth row, at index 11,
		// reads 特惠12.
		assertEquals("特惠12", rows(grid(a), R.id.specialtitle).get(11));

		tap(grid(a), 11);
		Intent detail = MallScreens.started(a, SpecialGoodsDetailActivity_.class);
		// The goods id is the service id, a dash, and the same 1-based index, so row 11 gives
		// sc9-12.
		assertEquals("sc9-12", detail.getStringExtra("goodsid"));
	}

	@Test
	public void aBrandsGoodsShowAndASearchFromAServiceFindsItsSpecialGoods() throws Exception {
		// Position 3 with flag 4 opens a brand, and that brand's seeded list holds two goods in
		// this order.
		SpecialGoodsListActivity_ brand = open("br1", "3", "4");
		Await.until(() -> rows(grid(brand), R.id.specialtitle).equals(Arrays.asList("蓝牙耳机", "笔记本套装")));

		SpecialGoodsListActivity_ service = open("sc1", "2", "1");
		Await.until(() -> rows(grid(service), R.id.specialtitle).equals(Arrays.asList("蓝牙耳机")));
		// The search opened from a service screen finds special goods: the result grid shows the
		// one match, and tapping it starts the special-goods detail rather than the ordinary goods
		// screen.
		click(service, R.id.search_layout);
		SearchActivity_ search = follow(service, SearchActivity_.class);
		MallScreens.type(search, R.id.searchedit, "耳机");
		click(search, R.id.search);
		GoodsListActivity_ found = follow(search, GoodsListActivity_.class);
		GridView results = ((PullToRefreshGridView) found.findViewById(R.id.gridView)).getRefreshableView();
		Await.until(() -> rows(results, R.id.goodscontent).equals(Arrays.asList("蓝牙耳机")));
		tap(results, 0);
		assertEquals("sg1", MallScreens.started(found, SpecialGoodsDetailActivity_.class).getStringExtra("goodsid"));
	}
}
