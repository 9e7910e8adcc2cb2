/*
 * Runs the home shell and exercises its home tab. The tab shows a modules grid, a links grid,
 * goods slots and banners, all loaded from TestBackend. The tests cover the tiles' outgoing
 * intents, campus choice by location or picker, the daily sign-in and module reordering. start()
 * clears stored modules, writes the school into the SelectedSchoolEntity singleton, builds
 * HomeFragmentActivity_ and keeps the HomeFragment_'s view in tab, which every lookup helper
 * reads, so each test calls it before any helper. Results arrive asynchronously, so assertions
 * wait with Await.until. Screens the tab opens are checked through their started intents, and
 * their results are handed back with receiveResult.
 */
package com.renranor.asforum.mainfragment;

import static com.renranor.asforum.MallScreens.*;
import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mobeta.android.dslv.DragSortListView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.forum.FileZoneActivity_;
import com.renranor.asforum.forum.FindBusinessActivity_;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.forum.ForumModuleActivity_;
import com.renranor.asforum.forum.ModuleManagerActivity_;
import com.renranor.asforum.forum.QuestionnaireActivity_;
import com.renranor.asforum.forum.VoteareaActivity_;
import com.renranor.asforum.shoppingmall.GoodsListActivity_;
import com.renranor.asforum.view.HomeFragmentActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.view.SearchActivity_;
import com.renranor.asforum.view.SelectCampusActivity_;
import com.renranor.asforum.view.SelectCampusActivityTest;
import com.zhl.library.handler.PrefsHelper;

import forumbackend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab (campus, banners, goods slots, modules, links), changing the school, the daily sign-in, the module manager. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

	/**
	 * The module tiles' titles in their seeded order; the last title carries four tab characters,
	 * which comparisons must keep.
	 */
	private static final List<String> MODULES = Arrays.asList("校园杂谈", "学习交流", "投票评选", "问卷调查", "找企业", "卷宗", "更多\t\t\t\t");

	private HomeFragmentActivity_ home;
	/**
	 * The HomeFragment_'s root view; it stays null until start() finds the fragment.
	 */
	private View tab;

	/** The shell as MainActivity starts it, on its first page (the home tab); no modules stored yet. */
	private void start(String schoolId, String schoolName) {
		TestBackend.get();
		// With no modules stored, the grid has to come from the backend.
		HomeModuleDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
		school().schoolId = schoolId;
		school().schoolName = schoolName;
		home = Robolectric.buildActivity(HomeFragmentActivity_.class,
				HomeFragmentActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
		// Scans the shell's fragments for HomeFragment_; if none is found, tab keeps its previous
		// value.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment_) {
				tab = f.getView();
			}
		}
	}

	/** A start after the first install, with location turned off in the settings. */
	private void startWithoutLocation(String schoolId, String schoolName) {
		// Marks the install as done and turns location off, so start() takes the given school
		// without a location lookup.
		PrefsHelper.put("SETTING_Infos_SJ", "is_newinstall_SJ", "InStallEd");
		PrefsHelper.put("SystemSetting", "Location", false);
		start(schoolId, schoolName);
	}

	private static SelectedSchoolEntity school() {
		return SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication());
	}

	private GridView grid(int section) {
		// layout_02 holds one child per section: 0 is the modules and 1 is the links, each with
		// its own noScrollgridview.
		return (GridView) ((ViewGroup) tab.findViewById(R.id.layout_02)).getChildAt(section).findViewById(R.id.noScrollgridview);
	}

	private String shown(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private ViewPager banners() {
		return (ViewPager) tab.findViewById(R.id.banner_vwp);
	}

	/** Pulls the tab down, once the banner has stopped sliding (its pager keeps a drag to itself while it settles). */
	private void refresh() {
		// Runs a second of queued main-looper work so the banner's scrolling settles before the
		// pull.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) tab.findViewById(R.id.pullToRefreshScrollView);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
	}

	private void awaitModules() throws InterruptedException {
		// The modules have loaded once the grid holds every entry of MODULES, seven tiles.
		Await.until(() -> grid(0).getAdapter().getCount() == MODULES.size());
	}

	@Test
	public void theHomeTabShowsBannersGoodsModulesAndLinksAndARefreshAddsNoBanner() throws InterruptedException {
		// The literal "null" strings stand for no school chosen, so the tab asks the user to
		// choose.
		start("null", "null");
		// the first start turns location on; no fix here, so the user is asked to choose
		Await.until(() -> "请手动选择".equals(shown(R.id.title_tv)));
		awaitModules();
		Await.until(() -> grid(1).getAdapter().getCount() == 2 && "生活".equals(shown(R.id.title_six))
				&& banners().getAdapter().getCount() == 2);
		assertEquals(MODULES, rows(grid(0), R.id.item_title));
		assertEquals(Arrays.asList("成绩查询", "图书馆"), rows(grid(1), R.id.item_title));
		assertEquals("数码", shown(R.id.title_one));
		assertEquals("手机电脑", shown(R.id.des_one));
		assertEquals(6, HomeModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().size());

		// The refresh sets a new banner adapter, so a reference comparison shows when it has run.
		Object before = banners().getAdapter();
		refresh();
		Await.until(() -> banners().getAdapter() != before);
		// layout_01 still holds one child, so the refresh replaced the banner instead of adding a
		// second one.
		assertEquals(1, ((ViewGroup) tab.findViewById(R.id.layout_01)).getChildCount());
		assertEquals(2, banners().getAdapter().getCount());
		awaitModules();
		// Still six stored rows after the refresh, so reloading replaces the stored modules
		// instead of appending to them.
		assertEquals(6, HomeModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().size());
	}

	@Test
	public void eachTileOpensItsScreenWithWhatThatScreenReads() throws InterruptedException {
		startWithoutLocation("s1", "北京大学");
		assertEquals("北京大学", shown(R.id.title_tv));
		awaitModules();
		// screens[] and sections[] are parallel by tile index. null skips index 1, and index 0 has
		// no section_id, so its entity extra is checked after the loop.
		Class<?>[] screens = { ForumModuleActivity_.class, null, VoteareaActivity_.class, QuestionnaireActivity_.class,
				FindBusinessActivity_.class, FileZoneActivity_.class };
		String[] sections = { null, null, "sec3", "sec4", null, "sec6" };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				tap(grid(0), i);
				Intent next = started(home, screens[i]);
				assertEquals(sections[i], next.getStringExtra("section_id"));
			}
		}
		tap(grid(0), 0);
		assertEquals("sec1", ((HomeModuleEntity) started(home, ForumModuleActivity_.class).getSerializableExtra("entity")).moduleid);

		// The goods slots load separately from the modules, so the third slot's title is awaited
		// before it is tapped.
		Await.until(() -> "手机".equals(shown(R.id.title_three)));
		tap(tab.findViewById(R.id.layout_three));
		Intent goods = started(home, GoodsListActivity_.class);
		assertEquals("手机", goods.getStringExtra("title"));
		assertEquals("c11", goods.getStringExtra("classid"));
		assertEquals("goodslist", goods.getStringExtra("sign"));

		tap(tab.findViewById(R.id.left_btn));
		started(home, SearchActivity_.class);

		// links and web banners open in the stock browser, named on purpose
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
		// With checkActivities on, starting an intent that nothing resolves throws, which is why
		// the browser is registered first.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Await.until(() -> grid(1).getAdapter().getCount() == 2);
		tap(grid(1), 0);
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals("http://example.com/score", link.getDataString());
		assertEquals(browser, link.getComponent());

		Await.until(() -> banners().getChildCount() == 2);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Each banner opens either the browser or a post, and the page order isn't fixed.
			// Results are collected and sorted: a web banner gives its URL, and a post banner
			// gives forumId, type and adid joined by spaces, for example "n1 1 b1".
			tap(MallScreens.page(banners(), i).findViewById(R.id.item_image));
			Intent next = shadowOf(home).getNextStartedActivity();
			opened.add(browser.equals(next.getComponent()) ? next.getDataString()
					: next.getStringExtra("forumId") + " " + next.getIntExtra("type", 0) + " " + next.getStringExtra("adid"));
		}
		opened.sort(null);
		assertEquals(Arrays.asList("http://example.com/", "n1 1 b1"), opened);
	}

	@Test
	public void withoutASchoolAModuleDoesNotOpen() throws InterruptedException {
		startWithoutLocation("null", "null");
		assertEquals("请手动选择", shown(R.id.title_tv));
		awaitModules();
		// Without a school, the tile shows a toast and starts nothing.
		tap(grid(0), 0);
		assertEquals("请选择校区", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private Dialog awaitSwitchOffer() throws InterruptedException {
		// the offer that an earlier start showed and the test answered stays the latest until a new one shows
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("是否切换：清华大学？", ((TextView) offer.findViewById(R.id.tv_info)).getText().toString());
		return offer;
	}

	@Test
	public void theLocatedCampusIsTakenWhenNoneIsChosenAndOtherwiseOffered() throws InterruptedException {
		// Sets the location fix that the next start reads.
		SelectCampusActivityTest.locateAtTsinghua();
		start("null", "null");
		Await.until(() -> "清华大学".equals(shown(R.id.title_tv)));
		assertEquals("s2", PrefsHelper.get("SCHOOL", "school_id", 0));

		// A start with a school already chosen only offers the located campus instead of taking
		// it.
		start("s4", "复旦大学");
		tap(awaitSwitchOffer().findViewById(R.id.btn_ok));
		assertEquals("清华大学", shown(R.id.title_tv));
		assertEquals("s2", school().schoolId);
		assertEquals("清华大学", PrefsHelper.get("SCHOOL", "name", 0));

		start("s4", "复旦大学");
		// Ignoring the offer keeps the chosen school and also turns the location setting off.
		tap(awaitSwitchOffer().findViewById(R.id.btn_ignore));
		assertEquals("复旦大学", shown(R.id.title_tv));
		assertEquals("s4", school().schoolId);
		assertFalse((Boolean) PrefsHelper.get("SystemSetting", "Location", 2));
	}

	@Test
	public void aSchoolPickedFromTheHomeTabTakesEffectAndIsSaved() throws InterruptedException {
		startWithoutLocation("s1", "北京大学");
		tap(tab.findViewById(R.id.campus_layout));
		Intent pickerIntent = started(home, SelectCampusActivity_.class);
		SelectCampusActivity_ picker = open(SelectCampusActivity_.class, pickerIntent);
		Await.until(() -> SelectCampusActivityTest.pick(picker, "清华大学"));
		assertTrue(picker.isFinishing());
		// The picker's result code is handed back with no data, so the tab must pick up the new
		// school from what the picker saved.
		shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
		assertEquals("清华大学", shown(R.id.title_tv));
		assertEquals("s2", PrefsHelper.get("SCHOOL", "school_id", 0));
		assertEquals("116.3264", PrefsHelper.get("SCHOOL", "lng", 0));
	}

	private static int score(Store store) {
		synchronized (store) {
			return store.userByPhone("13800000003").score;
		}
	}

	@Test
	public void theDailySignInAddsThePointsOnceADay() throws InterruptedException {
		Store store = TestBackend.get().store();
		int points;
		synchronized (store) {
			// Clearing the last sign-in date makes today's sign-in allowed, whatever earlier tests
			// did.
			store.userByPhone("13800000003").lastSignDate = "";
			points = store.userByPhone("13800000003").score;
		}
		startWithoutLocation("s1", "北京大学");
		// When logged out, the sign-in button only opens the login screen.
		tap(tab.findViewById(R.id.right_btn));
		started(home, LoginActivity_.class);

		TestLogin.as("13800000003");
		tap(tab.findViewById(R.id.right_btn));
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_1) != null);
		// The dialog shows the points added, and the stored score rises by the same 5.
		assertEquals("+5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString());
		assertEquals(points + 5, score(store));

		// A second sign-in on the same day is refused with a toast, and the score stays the same.
		tap(tab.findViewById(R.id.right_btn));
		Await.until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(points + 5, score(store));
	}

	@Test
	public void theOrderSavedInTheModuleManagerIsTheOrderTheHomeTabShows() throws InterruptedException {
		startWithoutLocation("s1", "北京大学");
		awaitModules();
		// The last tile opens the module manager.
		tap(grid(0), MODULES.size() - 1);
		Intent managerIntent = started(home, ModuleManagerActivity_.class);
		ModuleManagerActivity_ manager = open(ModuleManagerActivity_.class, managerIntent);
		((DragSortListView) manager.findViewById(R.id.dragSortListView)).moveItem(0, 2);
		// Going back is what saves the order and finishes the manager.
		tap(manager.findViewById(R.id.left_btn));
		assertTrue(manager.isFinishing());
		shadowOf(home).receiveResult(managerIntent, shadowOf(manager).getResultCode(), null);
		List<String> saved = Arrays.asList("学习交流", "投票评选", "校园杂谈", "问卷调查", "找企业", "卷宗", "更多\t\t\t\t");
		assertEquals(saved, rows(grid(0), R.id.item_title));

		// The item reference changes when the grid reloads, which shows the refresh has landed.
		Object first = grid(0).getAdapter().getItem(0);
		refresh();
		Await.until(() -> grid(0).getAdapter().getItem(0) != first);
		// The saved order survives a reload from the backend.
		assertEquals(saved, rows(grid(0), R.id.item_title));
	}
}
