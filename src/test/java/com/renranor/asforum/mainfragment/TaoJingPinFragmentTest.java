/*
 * Shows the curated-shop fragment on its own and checks that its service pager grid, brand grid
 * and zone images start the special list, daily-special and search screens with the expected
 * extras. After that, a pull-down refresh must end with one child in each banner layout and the
 * same single brand. All views come from the one fragment shown at the start, and intents are read
 * from its activity's shadow after each tap.
 */
package com.renranor.asforum.mainfragment;

import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.started;
import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.renranor.asforum.taojingpin.SpecialEverydayActivity_;
import com.renranor.asforum.taojingpin.SpecialGoodsListActivity_;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The curated-shop tab (淘精品) as the home shell's pager shows it. */
@RunWith(AppTestRunner.class)
public class TaoJingPinFragmentTest {

	/**
	 * Reads the string extras in key order, with null for a missing key, so a single list equality
	 * checks them all.
	 */
	private static List<String> extras(Intent i, String... keys) {
		String[] values = new String[keys.length];
		for (int k = 0; k < keys.length; k++) {
			values[k] = i.getStringExtra(keys[k]);
		}
		return Arrays.asList(values);
	}

	@Test
	public void itsServicesBrandsAndZonesOpenTheirListsAndARefreshKeepsOneBannerEach() throws Exception {
		TaoJingPinFragment_ f = MallScreens.show(new TaoJingPinFragment_());
		View tab = f.getView();
		Activity home = f.getActivity();
		// The brand grid is taken from the fragment's classGridView field, not looked up by id.
		AdapterView<?> brands = f.classGridView;
		ViewPager pager = (ViewPager) tab.findViewById(R.id.serviceViewPager);
		// Waits for both parts: one brand, and at least one pager page, because the services grid
		// lives inside the pager's first page.
		Await.until(() -> brands.getAdapter().getCount() == 1 && pager.getChildCount() > 0);
		AdapterView<?> services = (AdapterView<?>) pager.getChildAt(0).findViewById(R.id.gridView);
		assertEquals(Arrays.asList("数码配件", "文具"), rows(services, R.id.item_name));
		assertEquals(Arrays.asList("品牌特卖"), rows(brands, R.id.brandname));

		tap(services, 0);
		// A service opens the list with flag "1" and position "2", while a brand below uses flag
		// "4" and position "3". In both, classid and position_id carry the same id.
		assertEquals(Arrays.asList("sc1", "1", "2", "sc1"),
				extras(started(home, SpecialGoodsListActivity_.class), "classid", "flag", "position", "position_id"));
		tap(brands, 0);
		assertEquals(Arrays.asList("br1", "4", "3", "br1"),
				extras(started(home, SpecialGoodsListActivity_.class), "classid", "flag", "position", "position_id"));
		tap(tab.findViewById(R.id.specail_img));
		assertEquals(Arrays.asList("z1", "每日特价", "2", "z1"),
				extras(started(home, SpecialEverydayActivity_.class), "zone_id", "title", "position", "position_id"));
		tap(tab.findViewById(R.id.newtoday_img));
		assertEquals("z2", started(home, SpecialEverydayActivity_.class).getStringExtra("zone_id"));
		// Two zones only: the third place opens nothing.
		tap(tab.findViewById(R.id.baokuan_img));
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(tab.findViewById(R.id.search_layout));
		assertEquals("2", started(home, SearchActivity_.class).getStringExtra("flag"));

		PullToRefreshScrollView pull = (PullToRefreshScrollView) tab.findViewById(R.id.pullToRefreshScrollView);
		MallScreens.pullDown(pull);
		// Checked straight after the pull, so the wait below cannot pass merely because no refresh
		// had started.
		assertTrue(pull.isRefreshing());
		Await.until(() -> !pull.isRefreshing());
		// Each of the two banner layouts holds exactly one child after the refresh.
		assertEquals(Arrays.asList(1, 1), Arrays.asList(((ViewGroup) tab.findViewById(R.id.layout_01)).getChildCount(),
				((ViewGroup) tab.findViewById(R.id.layout_02)).getChildCount()));
		// The refresh still shows the one brand and does not add a second copy.
		assertEquals(Arrays.asList("品牌特卖"), rows(brands, R.id.brandname));
	}
}
