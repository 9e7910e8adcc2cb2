/*
 * Tests the item editor as the detail page opens it, with every field filled through the intent
 * builder. itemOf makes an account and posts an item with one picture through the backend,
 * returning its gid. edit clears the editor's static picture lists before opening it.
 * confirmPicker waits for a picker popup and presses its confirm button. The tests answer the
 * campus screen and the image selector by hand through Robolectric, press confirm, and read the
 * saved goods from the backend's store under its lock.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.awaitToast;
import static com.renranor.asforum.MallScreens.click;
import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.usercenter.UserCenterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.emoji.FaceImageCache;
import com.renranor.asforum.emoji.FaceImageLoader;
import com.renranor.asforum.usercenter.goods.EditGoodsActivity_;
import com.renranor.asforum.view.SelectCampusActivity_;

import forumbackend.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Editing my item, as its detail page opens the edit screen. */
@RunWith(AppTestRunner.class)
public class EditGoodsTest {

	/**
	 * A picture the backend already serves, so an edit can keep it by URL while adding a new local
	 * file.
	 */
	static final String PICTURE = TestBackend.get().baseUrl() + "/files/seed/g1.png";

	/** A new account's item in 生活 (a class with no sub-classes), with one picture; returns its id. */
	static String itemOf(String phone) {
		newUser(phone);
		Store.User me = user(phone);
		Map<String, Object> pic = TestBackend.params("pic", PICTURE, "pic_suffix", "png");
		// pic_list is a list of maps, each holding a picture and its suffix; the reply's gid is
		// the new item's id.
		return (String) TestBackend.call("JUDGEMETHOD", "SendEditeErGoods", "ergoods_flag", "1", "userid", me.userid, "session", me.session,
				"school_id", "s1", "title", "旧台灯", "desc", "能用", "class_1", "c3", "class_2", "", "price", "30",
				"pic_list", new ArrayList<Object>(Arrays.asList(pic))).get("gid");
	}

	static EditGoodsActivity_ edit(EditGoodsActivity_.IntentBuilder extras) {
		// The lists are static, so they are cleared before each open to keep an earlier test's
		// pictures out of this editor.
		emptyPictureLists();
		return open(EditGoodsActivity_.class, extras.get());
	}

	/** The editor's picture lists are static: empty, as when the app starts. */
	static void emptyPictureLists() {
		FaceImageLoader.keys.clear();
		FaceImageLoader.objects.clear();
		FaceImageCache.keys.clear();
		FaceImageCache.objects.clear();
	}

	static void confirmPicker() throws InterruptedException {
		// The wait requires a showing popup that holds the confirm button, not merely that some
		// popup exists.
		Await.until(() -> {
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w != null && w.isShowing() && w.getContentView().findViewById(R.id.sure_btn) != null;
		});
		// Confirms whatever the picker currently has selected.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_btn));
	}

	@Test
	public void anEditedItemKeepsItsPictureAndTakesTheNewOneTheCampusAndTheClass() throws Exception {
		String gid = itemOf("13610000031");
		EditGoodsActivity_ e = edit(EditGoodsActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setGoodsId(gid)
				.setTitle("旧台灯").setDesc("能用").setSchoolText("北京大学").setSchoolId("s1").setClassOneText("生活")
				.setClassOneId("c3").setClassTwoText("").setClassTwoId("").setPriceText("30").setCityName("")
				.setCityId("").setAreaName("").setAreaId("").setLunList(new ArrayList<String>(Arrays.asList(PICTURE)))
				.setGridList(new ArrayList<String>()));
		assertEquals("旧台灯", text(e, R.id.title_edit));
		AdapterView<?> photos = (AdapterView<?>) e.findViewById(R.id.hlistView);
		// Two cells: the kept picture and, at index 1, the cell that starts the image selector
		// when tapped below.
		assertEquals(2, photos.getAdapter().getCount());

		click(e, R.id.school_layout);
		Intent campus = shadowOf(e).getNextStartedActivity();
		assertEquals(SelectCampusActivity_.class.getName(), campus.getComponent().getClassName());
		// The campus result is delivered by hand, with the NAME and ID extras the editor reads.
		shadowOf(e).receiveResult(campus, Activity.RESULT_OK, new Intent().putExtra("NAME", "清华大学").putExtra("ID", "s2"));
		assertEquals("清华大学", text(e, R.id.school));

		// The storage permission is granted first, since the tap is expected to start the selector
		// straight away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(photos, 1);
		Intent picker = shadowOf(e).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		// Writes an 8x8 PNG to a temp file so the selection holds a real local image to upload.
		File taken = File.createTempFile("taken", ".png");
		try (FileOutputStream out = new FileOutputStream(taken)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The selector returns the kept URL and the new path; the grid then has three cells, both
		// pictures plus the add cell.
		shadowOf(e).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
				new ArrayList<String>(Arrays.asList(PICTURE, taken.getPath()))));
		Await.until(() -> photos.getAdapter().getCount() == 3);

		click(e, R.id.secclassify_layout);
		// Class c3 has no sub-classes, so asking for one gives this toast and puts the same text
		// in the field.
		awaitToast("暂无分类");
		assertEquals("暂无分类", text(e, R.id.secclassify_goods));

		type(e, R.id.title_edit, "新台灯");
		click(e, R.id.sure);
		Await.until(e::isFinishing);
		assertEquals("修改成功", toast());
		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.Goods g = store.goods.get(gid);
			// The saved item has the new title, the campus picked above (s2), and the unchanged
			// classes.
			assertEquals(Arrays.asList("新台灯", "s2", "c3", ""), Arrays.asList(g.title, g.schoolId, g.class1, g.class2));
			assertEquals(2, g.pics.size());
			assertEquals(PICTURE, g.pics.get(0));
			// The kept picture stays first under its URL, and the new file is uploaded and stored
			// under the goods/ path of the files URL.
			assertTrue(g.pics.get(1).startsWith(store.filesUrl() + "goods/"));
		}
	}

	@Test
	public void theSecondClassFollowsTheFirstAndTheServersRefusalIsShown() throws Exception {
		String gid = itemOf("13610000032");
		// Only the id is set, so there is no first class and the second-class picker is refused.
		EditGoodsActivity_ e = edit(EditGoodsActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setGoodsId(gid));
		click(e, R.id.secclassify_layout);
		assertEquals("请先选择一级分类", toast());

		e = edit(EditGoodsActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setGoodsId(gid)
				.setClassOneText("书籍").setClassOneId("c2"));
		click(e, R.id.secclassify_layout);
		confirmPicker();
		// With first class c2, confirming the second-class picker gives 教材.
		assertEquals("教材", text(e, R.id.secclassify_goods));
		click(e, R.id.classify_layout);
		confirmPicker();
		assertEquals("数码", text(e, R.id.classify_goods));
		// After the first class changes, the second-class picker offers the new class's choices,
		// so confirming now gives 手机.
		click(e, R.id.secclassify_layout);
		confirmPicker();
		assertEquals("手机", text(e, R.id.secclassify_goods));

		click(e, R.id.sure);
		// The builder set no title, so saving is refused with the title toast and the editor stays
		// open.
		awaitToast("请输入商品标题");
		assertFalse(e.isFinishing());
	}
}
