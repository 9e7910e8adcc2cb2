/*
 * Shows the mall fragment on its own through MallScreens for a chosen campus and checks goods
 * paging, the single banner after a refresh, the intents its entries start, the publish gate and a
 * campus switch. Campus and stock are set through MallScreens before open builds the fragment.
 * open fills the tab, home and goods fields and waits until the goods list has rows, so every test
 * calls it before reading the list.
 */
package com.renranor.asforum.mainfragment;

import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.started;
import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.entities.IndexedNameEntity;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.shoppingmall.GoodsDetailActivity_;
import com.renranor.asforum.shoppingmall.GoodsListActivity_;
import com.renranor.asforum.shoppingmall.MoreClassifyActivity_;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.renranor.asforum.shoppingmall.SendGoodsActivity_;
import com.renranor.asforum.view.LoginActivity_;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The mall tab (校商区) as the home shell's pager shows it. */
@RunWith(AppTestRunner.class)
public class ShoppingMallFragmentTest {

	private View tab;
	private Activity home;
	private AdapterView<?> goods;

	/**
	 * The school is set before the fragment is shown so its first request uses that campus.
	 * Because open waits for at least one row, it only suits a campus that has goods.
	 */
	private void open(String school) throws InterruptedException {
		MallScreens.school(school);
		ShoppingMallFragment_ fragment = MallScreens.show(new ShoppingMallFragment_());
		tab = fragment.getView();
		home = fragment.getActivity();
		goods = (AdapterView<?>) tab.findViewById(R.id.listView);
		Await.until(() -> goods.getAdapter().getCount() > 0);
	}

	/**
	 * Counts the children of the banner container; after any refresh the tests expect exactly one.
	 */
	private int banners() {
		return ((ViewGroup) tab.findViewById(R.id.layout_01)).getChildCount();
	}

	@Test
	public void theIndexPagesItsGoodsKeepsOneBannerAndOpensTheEntries() throws Exception {
		// Stocks 12 goods in class c1 of campus s3, with content "自行车1" to "自行车12".
		MallScreens.stockGoods("s3", "c1", "自行车", 12);
		open("s3");
		PullToRefreshScrollView pull = (PullToRefreshScrollView) tab.findViewById(R.id.pullToRefreshScrollView);
		AdapterView<?> classes = (AdapterView<?>) tab.findViewById(R.id.gridView);
		assertEquals(Arrays.asList("数码", "书籍", "其他"), rows(classes, R.id.goodsName));
		// The first page holds 10 rows, newest first, so "自行车12" comes first and 2 goods are left
		// for the next page.
		assertEquals(10, goods.getAdapter().getCount());
		assertEquals("自行车12", rows(goods, R.id.content).get(0));

		MallScreens.pullUp(pull);
		// A pull-up appends the second page: 10 + 2 = 12 rows, ending with "自行车1". The wait also
		// needs the refresh to end, so the next pull starts from a settled state.
		Await.until(() -> goods.getAdapter().getCount() == 12 && !pull.isRefreshing());
		assertEquals("自行车1", rows(goods, R.id.content).get(11));
		MallScreens.pullDown(pull);
		// A pull-down reloads only the first page, giving 10 rows rather than 12 plus 10.
		Await.until(() -> goods.getAdapter().getCount() == 10 && !pull.isRefreshing());
		assertEquals(1, banners());

		// Class 0 is "数码" with id c1 and opens the goods list; class 2, "其他", opens the full class
		// list instead.
		tap(classes, 0);
		Intent list = started(home, GoodsListActivity_.class);
		assertEquals(Arrays.asList("c1", "数码", "1", "goodslist"), Arrays.asList(list.getStringExtra("classid"),
				list.getStringExtra("title"), list.getStringExtra("flag"), list.getStringExtra("sign")));
		tap(classes, 2);
		started(home, MoreClassifyActivity_.class);
		tap(goods, 0);
		// The detail id "s3-c1-12" joins the campus, the class and the number of the first row.
		assertEquals("s3-c1-12", started(home, GoodsDetailActivity_.class).getStringExtra("goodsid"));
		tap(tab.findViewById(R.id.search_layout));
		// The mall search sends flag "1"; the curated tab's search sends "2".
		assertEquals("1", started(home, SearchActivity_.class).getStringExtra("flag"));
	}

	@Test
	public void publishingNeedsALoginAndIsClosedBySetting4() throws Exception {
		// Loaded with no login, so the first tap on publish leads to LoginActivity_.
		SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication()).load();
		open("s1");
		View publish = tab.findViewById(R.id.bottomImage);
		tap(publish);
		started(home, LoginActivity_.class);

		TestLogin.as("13800000001");
		// Setting "4" set to "1" blocks publishing with a toast and starts no screen; set back to
		// "0", the same tap opens SendGoodsActivity_ with goodsflag "1".
		SystemSettings.putSetting("4", "", "1");
		tap(publish);
		assertEquals("禁止发布商品", MallScreens.toast());
		assertNull(shadowOf(home).getNextStartedActivity());
		SystemSettings.putSetting("4", "", "0");
		tap(publish);
		assertEquals("1", started(home, SendGoodsActivity_.class).getStringExtra("goodsflag"));
	}

	@Test
	public void aCampusWithoutGoodsEmptiesTheList() throws Exception {
		// Campus s1 is opened first because open waits for rows, which s4 would not give.
		open("s1");
		// As the home tab announces a newly picked campus.
		MallScreens.school("s4");
		// The event carries index 1 and the campus name; the tab shows the name in its title and
		// reloads for the campus MallScreens now has set.
		EventBus.getDefault().post(new IndexedNameEntity(1, "复旦大学"));
		assertEquals("复旦大学", ((TextView) tab.findViewById(R.id.title_tv)).getText().toString());
		// The rows on screen, not only the adapter's list.
		Await.until(() -> goods.getChildCount() == 0);
		// The reload for the empty campus still leaves a single banner.
		assertEquals(1, banners());
	}
}
