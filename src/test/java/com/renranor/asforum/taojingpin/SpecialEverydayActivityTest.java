/*
 * Checks a zone page of the curated shop against the test backend. It covers the title, one
 * banner, the sub-zone grid and the hot-goods grid with prices. It also checks that a hot item,
 * the search bar and a sub-zone each open the right screen with the right extras. zone sets the
 * school and passes the zone id as both zone and position id, with position 2; these are the
 * values the search intent is expected to carry. A zone without content and an unknown zone are
 * each reported by toasts.
 */
package com.renranor.asforum.taojingpin;

import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.follow;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.started;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.shoppingmall.SearchActivity_;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A zone's page (e.g. 每日特价) with its banner, sub-zones and hot goods. */
@RunWith(AppTestRunner.class)
public class SpecialEverydayActivityTest {

	/** As the curated-shop tab opens one of its zones. */
	static SpecialEverydayActivity_ zone(String id, String title) {
		MallScreens.school("s1");
		return MallScreens.open(SpecialEverydayActivity_.class, SpecialEverydayActivity_.intentBuilder(RuntimeEnvironment.getApplication())
				.setZoneId(id).setTitle(title).setPosition("2").setPositionId(id).get());
	}

	@Test
	public void aZoneShowsItsSubZonesAndHotGoodsAndOpensThem() throws Exception {
		SpecialEverydayActivity_ a = zone("z1", "每日特价");
		AdapterView<?> zones = (AdapterView<?>) a.findViewById(R.id.gridViewfirst);
		AdapterView<?> hot = (AdapterView<?>) a.findViewById(R.id.gridviewsecond);
		Await.until(() -> hot.getAdapter().getCount() == 2);
		assertEquals("每日特价", text(a, R.id.titlename));
		assertEquals(Arrays.asList("数码特价"), rows(zones, R.id.specialarea));
		assertEquals(Arrays.asList("蓝牙耳机", "笔记本套装"), rows(hot, R.id.specialtitle));
		// The list shows a space after the currency sign, unlike the detail screen's ¥99.
		assertEquals("¥ 99", rows(hot, R.id.specialprice).get(0));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_01)).getChildCount());

		tap(hot, 0);
		assertEquals("sg1", started(a, SpecialGoodsDetailActivity_.class).getStringExtra("goodsid"));
		click(a, R.id.search_layout);
		Intent search = started(a, SearchActivity_.class);
		// Search receives flag 2, position 2 and the zone id z1 as its position id.
		assertEquals(Arrays.asList("2", "2", "z1"), Arrays.asList(search.getStringExtra("flag"), search.getStringExtra("position"),
				search.getStringExtra("position_id")));
		// The sub-zone's list shows that zone's goods.
		tap(zones, 0);
		SpecialGoodsListActivity_ list = follow(a, SpecialGoodsListActivity_.class);
		// Reuses the list test's grid helper to read the sub-zone's list.
		AdapterView<?> goods = SpecialGoodsListActivityTest.grid(list);
		Await.until(() -> rows(goods, R.id.specialtitle).equals(Arrays.asList("蓝牙耳机")));
	}

	@Test
	public void anEmptyZoneAndAnUnknownOneAreSaid() throws Exception {
		zone("z11", "数码特价");
		// Only the hot-goods toast is waited for; the sub-zone toast is checked right after, so it
		// must already have been shown by then.
		MallScreens.awaitToast("暂无热门商品");
		assertTrue(ShadowToast.showedToast("暂无专区分类"));
		// An unknown id such as z404 is answered with a toast of its own.
		zone("z404", "");
		MallScreens.awaitToast("专区不存在");
	}
}
