/*
 * Exercises the goods detail screen against the test backend. It covers showing an item, opening
 * its pictures, dialing and chatting with the seller, and sharing. It also covers posting a
 * comment with a picture and the seller's reply to it. Finally it checks the refusals for a
 * missing login, for the seller contacting themself, and for an unknown item. The helpers item,
 * count and send are shared with other tests in the package. Because item's wait ends on either a
 * loaded title or the empty-state view, each caller asserts which of the two it got.
 */
package com.renranor.asforum.shoppingmall;

import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.enlargepicture.ImagePagerActivity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.view.LoginActivity_;

import forumbackend.Store;

import io.rong.imlib.RongIMClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An item's detail (pictures, call, chat, share), comments and the seller's replies. */
@RunWith(AppTestRunner.class)
public class GoodsDetailActivityTest {

	/** The item's page as the mall tab's list opens it, once its detail has come. */
	static ActivityController<GoodsDetailActivity_> item(String gid) throws InterruptedException {
		// Sets the school the mall screens use before the screen is built.
		MallScreens.school("s1");
		ActivityController<GoodsDetailActivity_> screen = Robolectric.buildActivity(GoodsDetailActivity_.class,
				GoodsDetailActivity_.intentBuilder(MallScreens.tab()).goodsId(gid).get()).setup();
		GoodsDetailActivity_ a = screen.get();
		// Either outcome ends the wait: a filled title for a known item, or the empty-state view
		// for an unknown one such as nosuchgoods in the last test.
		Await.until(() -> text(a, R.id.detail_title).length() > 0 || a.findViewById(R.id.progress_empty).isShown());
		return screen;
	}

	static int count(GoodsDetailActivity_ a, int id) {
		// Counts direct children only; for g1 the picture layout holds one row.
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/** Types into the comment popup that the tap opened and sends it. */
	static void send(String text) {
		// The popup must already be open; the caller's click on edit or on a comment's response
		// view opens it.
		View popup = MallScreens.popup().getContentView();
		((EditText) popup.findViewById(R.id.comment_edt)).setText(text);
		tap(popup.findViewById(R.id.send_btn));
	}

	@Test
	public void anItemShowsItsPicturesAndItsSellerCanBeCalledChattedWithAndItShared() throws Exception {
		TestLogin.as("13800000001");
		GoodsDetailActivity_ a = item("g1").get();
		assertEquals(Arrays.asList("九成新手机", "¥800", "用了半年，无划痕", "小红", "13800000002"), Arrays.asList(text(a, R.id.detail_title),
				text(a, R.id.price), text(a, R.id.content), text(a, R.id.username), text(a, R.id.phone)));
		assertEquals(1, count(a, R.id.loadpiclayout));
		// Taps the first child of the first picture row, the view that starts the picture pager.
		tap(((ViewGroup) ((ViewGroup) a.findViewById(R.id.loadpiclayout)).getChildAt(0)).getChildAt(0));
		Intent pictures = MallScreens.started(a, ImagePagerActivity_.class);
		// The pager receives full download URLs built on the backend's base URL, one entry for
		// g1's single detail picture.
		assertEquals(Arrays.asList(TestBackend.get().baseUrl() + "/files/seed/g1d.png"), pictures.getStringArrayListExtra("resIds"));
		assertTrue(a.findViewById(R.id.shareimg).isShown() && !a.findViewById(R.id.edittext).isShown());

		// The next page of comments reloads the detail: still one banner.
		PullToRefreshScrollView pull = (PullToRefreshScrollView) a.findViewById(R.id.scrollview);
		MallScreens.pullUp(pull);
		Await.until(() -> !pull.isRefreshing());
		assertEquals("没有更多评价！", MallScreens.toast());
		// layout_01 holds the banner, so a reload that added to it instead of replacing it would
		// show two.
		assertEquals(1, count(a, R.id.layout_01));

		click(a, R.id.phone_layout);
		Intent dial = shadowOf(a).getNextStartedActivity();
		// Action and data are joined so one assertion shows both on failure; the number is the
		// seller's phone shown above.
		assertEquals(Intent.ACTION_DIAL + " tel://13800000002", dial.getAction() + " " + dial.getDataString());

		// Not yet connected to the IM: the first tap connects, the next one opens the chat.
		click(a, R.id.liaoyiliao);
		Await.until(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		// Drops whatever the connecting tap may have started, so the next started activity read is
		// the chat.
		shadowOf(a).clearNextStartedActivities();
		click(a, R.id.liaoyiliao);
		Intent chat = shadowOf(a).getNextStartedActivity();
		// The chat is opened through a URI whose targetId is the seller's user id u2 and whose
		// title is the seller's name.
		assertEquals("u2", chat.getData().getQueryParameter("targetId"));
		assertEquals("小红", chat.getData().getQueryParameter("title"));

		click(a, R.id.share);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(Wechat.NAME));
		// The share params are read only once their title matches, because the share may be shown
		// after the click has returned.
		Await.until(() -> OnekeyShare.getLastShown() != null && "九成新手机".equals(OnekeyShare.getLastShown().getShareParams().getTitle()));
		// The shared picture is the item's main picture g1.png, not the detail picture g1d.png
		// that the pager got.
		assertEquals(TestBackend.get().baseUrl() + "/files/seed/g1.png", OnekeyShare.getLastShown().getShareParams().getImageUrl());
	}

	@Test
	public void aCommentWithAPictureShowsAfterTheReloadAndTheSellerRepliesToIt() throws Exception {
		// Stocks one item in category c2; its id is c2-1, as used below.
		MallScreens.stockGoods("c2", "旧书", 1);
		// The buyer logs in with the number whose user id the store check at the end expects, u2.
		TestLogin.as("13800000002");
		ActivityController<GoodsDetailActivity_> screen = item("c2-1");
		GoodsDetailActivity_ a = screen.get();
		AdapterView<?> judges = (AdapterView<?>) a.findViewById(R.id.nolistView);
		click(a, R.id.edit);
		tap(MallScreens.popup().getContentView().findViewById(R.id.more_btn));
		// The picture button only appears after the more button has been tapped in the same popup.
		MallScreens.pickPicture(a, () -> tap(MallScreens.popup().getContentView().findViewById(R.id.picture_btn)));
		send("还在吗");
		// the reload it starts toasts "暂无图片详情！" right after, so any toast since the tap counts
		Await.until(() -> ShadowToast.showedToast("评论成功！"));
		// The list is filled by the reload, which can finish after the toast, so its count gets
		// its own wait.
		Await.until(() -> judges.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("还在吗"), rows(judges, R.id.evluacontent));
		View row = judges.getAdapter().getView(0, null, judges);
		assertEquals(1, ((AdapterView<?>) row.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		// For the comment's author the reply control stays hidden; the seller sees it below.
		assertEquals(View.GONE, row.findViewById(R.id.response).getVisibility());
		// The buyer's screen is torn down before the seller logs in, and item() then builds a
		// fresh screen.
		screen.pause().stop().destroy();

		// The seller: an empty comment is refused (the buyer's picture went with the buyer's screen), a reply is shown.
		TestLogin.as("13800000001");
		GoodsDetailActivity_ seller = item("c2-1").get();
		AdapterView<?> sellers = (AdapterView<?>) seller.findViewById(R.id.nolistView);
		Await.until(() -> sellers.getAdapter().getCount() == 1);
		click(seller, R.id.edit);
		send("");
		assertEquals("请输入评论内容", MallScreens.toast());
		View response = MallScreens.shown(sellers, 0).findViewById(R.id.response);
		assertEquals(View.VISIBLE, response.getVisibility());
		// Tapping the response control opens the comment popup again, this time as a reply to this
		// comment.
		tap(response);
		send("在的");
		Await.until(() -> rows(sellers, R.id.responsecontent).equals(Arrays.asList("在的")));
		Store store = TestBackend.get().store();
		// Reads under the store's lock, the same lock the other tests take around the store.
		synchronized (store) {
			Store.GoodsJudge j = store.judges.values().stream().filter(x -> "c2-1".equals(x.gid)).findFirst().get();
			// The picture count is turned into a string so that author, text, reply and count
			// compare in one list.
			assertEquals(Arrays.asList("u2", "还在吗", "在的", "1"), Arrays.asList(j.authorId, j.content, j.reply, "" + j.pics.size()));
		}
	}

	@Test
	public void commentingNeedsALoginChatNeedsAnotherUserAndAGoneItemIsSaid() throws Exception {
		// Reloads the stored user without a TestLogin, so tapping edit leads to the login screen.
		SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication()).load();
		GoodsDetailActivity_ a = item("g1").get();
		click(a, R.id.edit);
		MallScreens.started(a, LoginActivity_.class);

		// Logged in with the phone shown as g1's seller, the chat button only toasts.
		TestLogin.as("13800000002");
		a = item("g1").get();
		click(a, R.id.liaoyiliao);
		assertEquals("无法联系！", MallScreens.toast());

		// An unknown id ends item()'s wait through the empty-state view, which carries the message
		// checked here.
		a = item("nosuchgoods").get();
		assertEquals("商品不存在或已下架", text(a, R.id.progress_empty));
	}
}
