/*
 * Checks the special-goods detail screen. For sg1 it covers the title, price, key-value attribute
 * list and single picture, a buy link that opens its address in the browser, and sharing with the
 * item's title, price and picture. It then checks that an unknown item shows its message in the
 * empty-state view, and that an item without links or pictures hides both sections. open obtains
 * the test backend before building the screen from its intent.
 */
package com.renranor.asforum.taojingpin;

import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SpecialGoodsDetailActivityTest {

	/** As the special-goods list opens an item. */
	static SpecialGoodsDetailActivity_ open(String gid) {
		TestBackend.get();
		return Robolectric.buildActivity(SpecialGoodsDetailActivity_.class,
				SpecialGoodsDetailActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(gid).get()).setup().get();
	}

	@Test
	public void theItemShowsItsDetailsABuyLinkOpensItsAddressAndItShares() throws Exception {
		SpecialGoodsDetailActivity_ a = open("sg1");
		View screen = a.getWindow().getDecorView();
		// Texts are read through the window's decor view; the wait ends once the title has been
		// filled.
		Await.until(() -> "蓝牙耳机".equals(text(screen, R.id.detail_title)));
		assertEquals("¥99", text(screen, R.id.price));
		ListView content = (ListView) a.findViewById(R.id.nolistView);
		// Two attribute rows; the first is checked as key and value.
		assertEquals(2, content.getAdapter().getCount());
		assertEquals("包邮 全国包邮", text(row(content, 0), R.id.key) + " " + text(row(content, 0), R.id.value));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.loadpiclayout)).getChildCount());

		ListView links = (ListView) a.findViewById(R.id.nlistview);
		assertEquals("官方店铺", text(row(links, 0), R.id.title));
		tap(links, 0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/shop", opened.getDataString());
		// The link is sent with an explicit browser component, so its class name is checked too.
		assertEquals("com.android.browser.BrowserActivity", opened.getComponent().getClassName());

		tap(a.findViewById(R.id.share));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(Wechat.NAME));
		// Idles the main looper so the share started by the click has run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Platform.ShareParams shared = OnekeyShare.getLastShown().getShareParams();
		// The share text is the price as shown on screen, ¥99 with no space.
		assertEquals("蓝牙耳机 ¥99", shared.getTitle() + " " + shared.getText());
		// Only the end is compared, so the host part of the URL does not matter.
		assertTrue(shared.getImageUrl().endsWith("/sg1a.png"));
	}

	@Test
	public void aMissingItemShowsTheServersMessageAndAnItemWithoutLinksOrPicturesHidesThem() throws Exception {
		SpecialGoodsDetailActivity_ missing = open("sg404");
		Await.until(() -> "商品不存在或已下架".equals(text(missing.getWindow().getDecorView(), R.id.progress_empty)));

		// Resetting first lets the wait below see only the toast shown for sg2.
		ShadowToast.reset();
		SpecialGoodsDetailActivity_ plain = open("sg2");
		// sg2 has no detail pictures, which this toast reports; the title and the hidden sections
		// are checked after it.
		Await.until(() -> "暂无图片详情！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("笔记本套装", text(plain.getWindow().getDecorView(), R.id.detail_title));
		assertEquals(View.GONE, plain.findViewById(R.id.linktext).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.pictext).getVisibility());
	}
}
