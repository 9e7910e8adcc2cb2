/*
 * Checks the seller's own goods list against the test backend. The first test opens an item's
 * detail from the list, follows that detail into the edit screen, saves a new title and reads the
 * result from the backend store. The second test checks the empty-list toast, then what the list
 * shows once another login has replaced the stored session. Both tests open the list through
 * myGoods, starting it from the mine fragment.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.TestBackend.call;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.shoppingmall.GoodsDetailActivity_;
import com.renranor.asforum.usercenter.goods.EditGoodsActivity_;
import com.renranor.asforum.usercenter.goods.MyGoodsActivity_;

import forumbackend.Store;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** My goods, each opening its detail in the seller's edit mode, and the edit from there. */
@RunWith(AppTestRunner.class)
public class MyGoodsTest {

	/**
	 * Opens the list with the intent its builder makes from the mine fragment, so the screen
	 * starts the way that tab starts it.
	 */
	private static MyGoodsActivity_ myGoods() {
		return open(MyGoodsActivity_.class, MyGoodsActivity_.intentBuilder(mine()).get());
	}

	@Test
	public void myItemOpensInTheSellersEditModeAndIsEditedFromThere() throws Exception {
		// The goods id returned here is the one the detail intent must carry, as checked after the
		// tap below.
		String gid = EditGoodsTest.itemOf("13610000041");
		MyGoodsActivity_ list = myGoods();
		ListView rows = UserListRows.list(list.findViewById(R.id.listView));
		// The list fills from an asynchronous backend reply, so the row count is polled; count
		// leaves out any header and footer rows.
		Await.until(() -> UserListRows.count(rows) == 1);
		assertEquals(Arrays.asList("旧台灯", "¥30"), Arrays.asList(UserListRows.text(rows, 0, R.id.title), UserListRows.text(rows, 0, R.id.price)));

		// Under Robolectric the tap only records the started intent, so the intent is read back
		// from the shadow and the detail is opened by hand.
		UserListRows.tap(rows, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The extras name the seller's own list as the origin, school s1 and this goods id; the
		// next checks show the mode the detail screen takes from them.
		assertEquals(Arrays.asList("mine", "s1", gid), Arrays.asList(detail.getStringExtra("from"), detail.getStringExtra("schoolID"),
				detail.getStringExtra("goodsid")));
		GoodsDetailActivity_ d = open(GoodsDetailActivity_.class, detail);
		Await.until(() -> "旧台灯".equals(text(d, R.id.detail_title)));
		// In the seller's mode the edit control is shown and the share image is hidden.
		assertTrue(d.findViewById(R.id.edittext).isShown() && !d.findViewById(R.id.shareimg).isShown());

		EditGoodsTest.emptyPictureLists();
		// In this mode the share view is the one that starts the edit screen; follow taps it and
		// opens the intent it started.
		EditGoodsActivity_ e = follow(d, R.id.share, EditGoodsActivity_.class);
		// The edit screen is prefilled from the stored item, with the price shown without the
		// currency sign the list uses.
		assertEquals(Arrays.asList("旧台灯", "30", "北京大学", "生活"), Arrays.asList(text(e, R.id.title_edit), text(e, R.id.price),
				text(e, R.id.school), text(e, R.id.classify_goods)));
		type(e, R.id.title_edit, "护眼台灯");
		click(e, R.id.sure);
		// Saving finishes the screen, so waiting for that ensures the backend reply was handled
		// before the toast and the store are checked.
		Await.until(e::isFinishing);
		assertEquals("修改成功", toast());
		Store store = TestBackend.get().store();
		// The store is read under its own lock, the same lock the user lookup helper takes.
		synchronized (store) {
			// Only the title changed: the price stays 30 and the picture count stays one, turned
			// into a string so all three values compare in one list.
			assertEquals(Arrays.asList("护眼台灯", "30", "1"), Arrays.asList(store.goods.get(gid).title, store.goods.get(gid).price,
					"" + store.goods.get(gid).pics.size()));
		}
	}

	@Test
	public void noGoodsIsSaidAndAnEndedSessionShowsTheServersMessage() throws Exception {
		// A fresh user has no goods, so opening the list only brings the empty toast.
		newUser("13610000042");
		myGoods();
		awaitToast("暂无更多商品");

		// Logged in again on another phone: this one's session has ended.
		call("JUDGEMETHOD", "UserLogin", "number", "13610000042", "password", "123456", "login_type", "1");
		// A new list screen repeats the request with the stale session, and the server's message
		// lands in the empty view.
		MyGoodsActivity_ list = myGoods();
		Await.until(() -> "请先登录".equals(text(list, R.id.progress_empty)));
	}
}
