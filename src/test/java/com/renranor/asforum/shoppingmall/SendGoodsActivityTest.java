/*
 * Checks the publish-goods screen. A complete form is sent, stored by the test backend and then
 * listed under its category. An incomplete form names each missing field in a fixed order, until
 * the server refuses a non-numeric price. open logs in, clears earlier picked pictures and builds
 * the screen, and the After method destroys it. The helpers school and price fill the campus
 * through the picker's result and the price through its popup.
 */
package com.renranor.asforum.shoppingmall;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.choose;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.pickPicture;
import static com.renranor.asforum.MallScreens.popup;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tab;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.view.SelectCampusActivity_;

import forumbackend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SendGoodsActivityTest {

	/**
	 * Kept so the After method can destroy whichever screen open built.
	 */
	private ActivityController<SendGoodsActivity_> screen;

	/** Logged in, from the mall tab's "发布" as it opens the screen for a new item. */
	private SendGoodsActivity_ open() {
		TestLogin.as("13800000001");
		// Starts without pictures left over from an earlier test.
		MallScreens.noPickedPictures();
		screen = Robolectric.buildActivity(SendGoodsActivity_.class,
				SendGoodsActivity_.intentBuilder(tab()).setGoodsFlag("1").get()).setup();
		return screen.get();
	}

	/** The picked pictures are kept in static lists that the screen empties when it closes. */
	@After
	public void close() {
		// Relies on open having run in the test; without it screen is null.
		screen.pause().stop().destroy();
	}

	/** The campus picker opened for a goods school (type "2") answers with Peking University. */
	private static void school(Activity a) {
		click(a, R.id.school_layout);
		Intent campus = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectCampusActivity_.class.getName(), campus.getComponent().getClassName());
		assertEquals("2", campus.getStringExtra("type"));
		// Hands the picker's answer straight back as an OK result carrying the name and the id s1,
		// without running the picker.
		shadowOf(a).receiveResult(campus, Activity.RESULT_OK, new Intent().putExtra("NAME", "北京大学").putExtra("ID", "s1"));
	}

	private static void price(Activity a, String price) {
		click(a, R.id.price_layout);
		View window = popup().getContentView();
		((EditText) window.findViewById(R.id.content_edt)).setText(price);
		// The screen accepts any text here; the second test's 十块 passes this step and is only
		// refused by the server.
		tap(window.findViewById(R.id.sure_btn));
	}

	private static void submitSays(Activity a, String message) {
		// Resetting first makes toast() return this click's message rather than an earlier one.
		ShadowToast.reset();
		click(a, R.id.sure);
		assertEquals(message, toast());
	}

	@Test
	public void anItemWithPhotosCategoryCampusPriceAndPlaceIsPublished() throws Exception {
		SendGoodsActivity_ a = open();
		// The banner picture goes to hlistView and the description picture to nogridView, as the
		// order of messages in the second test shows.
		pickPicture(a, R.id.hlistView);
		type(a, R.id.title_edit, "九成新山地车");
		type(a, R.id.desc_edit, "骑了一学期");
		pickPicture(a, R.id.nogridView);
		school(a);
		price(a, "260");
		// Each choose makes a selection in a picker; the assertion below shows which entries were
		// picked.
		choose(a, R.id.classify_layout);
		choose(a, R.id.secclassify_layout);
		choose(a, R.id.location_layout);
		assertEquals("数码 手机 北京市 海淀区", text(a, R.id.classify_goods) + " " + text(a, R.id.secclassify_goods)
				+ " " + text(a, R.id.city_text) + " " + text(a, R.id.area_text));

		click(a, R.id.sure);
		awaitToast("发布成功");
		// A successful publish closes the screen.
		assertTrue(a.isFinishing());
		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.Goods item = null;
			for (Store.Goods g : store.goods.values()) {
				if ("九成新山地车".equals(g.title)) {
					item = g;
				}
			}
			// Joined into one string so a single comparison covers every field; the trailing 1 1
			// are the banner and description picture counts.
			assertEquals("骑了一学期 260 s1 c1 c11 北京市 海淀区 1 1", item.desc + " " + item.price + " " + item.schoolId + " "
					+ item.class1 + " " + item.class2 + " " + item.cityName + " " + item.areaName + " " + item.pics.size()
					+ " " + item.descPics.size());
			// The owner is the user behind the logged-in phone.
			assertEquals(store.userByPhone("13800000001").userid, item.ownerId);
		}
		// It shows in its category's list, as the category screen opens that list.
		MallScreens.school("s1");
		GoodsListActivity_ list = MallScreens.open(GoodsListActivity_.class, GoodsListActivity_.intentBuilder(tab())
				.flag("2").classId("c11").title("手机").sign("goodslist").searchFlag("1").get());
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
		// contains rather than equals, since other items in c11 may be listed too.
		Await.until(() -> rows(grid, R.id.goodscontent).contains("九成新山地车"));
	}

	@Test
	public void eachMissingFieldIsNamedInTurnAndTheServersRefusalIsShown() throws Exception {
		SendGoodsActivity_ a = open();
		submitSays(a, "首页轮播图不能为空");
		pickPicture(a, R.id.hlistView);
		submitSays(a, "主题不能为空");
		type(a, R.id.title_edit, "旧台灯");
		submitSays(a, "商品描述简介不能为空");
		type(a, R.id.desc_edit, "还能用");
		submitSays(a, "商品描述图片不能为空");
		pickPicture(a, R.id.nogridView);
		submitSays(a, "请选择校区");
		school(a);
		submitSays(a, "请填写价格");
		price(a, "十块");
		submitSays(a, "请选择一级分类");
		// The second level is refused until a first level has been chosen.
		click(a, R.id.secclassify_layout);
		assertEquals("请先选择一级分类", toast());
		choose(a, R.id.classify_layout);
		choose(a, R.id.secclassify_layout);
		// Opening the first level again drops the second level chosen under the old one.
		choose(a, R.id.classify_layout);
		submitSays(a, "请选择二级级分类");
		choose(a, R.id.secclassify_layout);
		submitSays(a, "请选择位置");
		choose(a, R.id.location_layout);

		ShadowToast.reset();
		// Every field now passes the screen's own checks, so this click reaches the server, and
		// its refusal is awaited rather than read at once.
		click(a, R.id.sure);
		awaitToast("请输入正确的价格");
		// A refused publish keeps the screen open.
		assertFalse(a.isFinishing());
	}
}
