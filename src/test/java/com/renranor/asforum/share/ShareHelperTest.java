/*
 * Checks the share dialog for a post. After the Wechat entry is picked, the share library must
 * receive the model's title, text and picture, plus the share link taken from the stored system
 * setting. The dialog is found as Robolectric's latest AlertDialog, its entry is clicked by name,
 * and the main looper is idled before the last shown OnekeyShare is read.
 */
package com.renranor.asforum.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.emoji.SystemSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ShareHelperTest {

	@Test
	public void sharingToWechatCarriesTheItemAndTheShareLink() {
		// The share link is the server setting "10-" that the home screen stores.
		SystemSettings.putSetting("10", "", "http://127.0.0.1:18080/wbbs/wbbs.html");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// As a post's share button fills it: first picture, title, content.
		ShareModel model = new ShareModel();
		model.setImageUrl("http://127.0.0.1:18080/pic/bike.jpg");
		model.setTitle("出二手自行车");
		model.setText("九成新，价格可议");

		ShareHelper.showShareDialog(activity, null, false, model);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The entry is looked up by Wechat.NAME rather than by a fixed position, so the dialog's
		// order of platforms does not matter.
		int wechat = Arrays.asList(shadowOf(dialog).getItems()).indexOf(Wechat.NAME);
		shadowOf(dialog).clickOnItem(wechat);
		// Runs the work the click posted to the main thread; without it the last shown share may
		// not be set yet.
		shadowOf(Looper.getMainLooper()).idle();

		Platform.ShareParams shared = OnekeyShare.getLastShown().getShareParams();
		assertEquals("出二手自行车", shared.getTitle());
		assertEquals("九成新，价格可议", shared.getText());
		assertEquals("http://127.0.0.1:18080/pic/bike.jpg", shared.getImageUrl());
		assertEquals("http://127.0.0.1:18080/wbbs/wbbs.html", shared.getUrl());
	}
}
