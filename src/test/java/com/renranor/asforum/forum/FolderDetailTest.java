/*
 * Covers the dossier document f1 in its detail screen: text and author, the attachment menu (open
 * or download), the full-document viewer fragment, the refusals when logged out, and posting a
 * comment. document() navigates zone, category list and document row each time, and f1() reads the
 * document straight from the backend's store so the view count can be compared against it.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.popup;
import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.forum.file.FileFragment2;
import com.renranor.asforum.view.LoginActivity_;

import forumbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The dossier document 高数课件 (f1), opened from its category's list. */
@RunWith(AppTestRunner.class)
public class FolderDetailTest {

	static FolderDetailActivity_ document() {
		FileListActivity_ list = open(FileListActivity_.class, DossierZoneTest.category(DossierZoneTest.zone(), "学习资料", "课件"));
		FolderDetailActivity_ d = open(FolderDetailActivity_.class, tap(list, loaded(list, R.id.listView), R.id.question, "高数课件"));
		return d;
	}

	static Store.DFile f1() {
		return TestBackend.get().store().dfiles.get("f1");
	}

	/** Taps the attachment and, once the view is recorded, picks that entry of the menu. */
	static void attachment(FolderDetailActivity_ d, int entry) {
		AdapterView<?> files = (AdapterView<?>) d.findViewById(R.id.noScrollListView);
		int p = position(files, R.id.item_name, "chapter1.pdf");
		MallScreens.tap(files, p);
		// The popup shows asynchronously, so it is polled for; in the test below entry 0 leads to
		// an ACTION_VIEW intent and entry 1 to a download request.
		until(() -> popup() != null && popup().isShowing());
		AdapterView<?> menu = (AdapterView<?>) popup().getContentView().findViewById(R.id.listview);
		MallScreens.tap(menu, entry);
	}

	@Test
	public void theDocumentShowsItsTextAndItsAttachmentOpensOrDownloads() {
		TestLogin.as("13800000001");
		// The count is read before opening so that the single increment caused by the open entry
		// shows as views + 1.
		int views = f1().count;
		FolderDetailActivity_ d = document();
		assertEquals("极限与连续", text(d, R.id.content_tv2).trim());
		assertEquals("小明", text(d, R.id.name_tv));
		String url = TestBackend.get().store().filesUrl() + "dossier/f1/chapter1.pdf";

		attachment(d, 0);
		Intent view = next(d);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertEquals(views + 1, f1().count);

		attachment(d, 1);
		DownloadManager downloads = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
		// The DownloadManager shadow records enqueued requests; request 0 is the one the download
		// entry made.
		assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		click(d.findViewById(R.id.download_btn));
		// The fragment transaction started by the download button stays pending until executed, so
		// it is forced before the fragment is looked up in mainLayout.
		d.getFragmentManager().executePendingTransactions();
		FileFragment2 viewer = (FileFragment2) d.getFragmentManager().findFragmentById(R.id.mainLayout);
		assertEquals("文档", text(viewer.getView(), R.id.title_tv));
		assertEquals(TestBackend.get().store().filesUrl() + "dossier/f1/",
				shadowOf((WebView) viewer.getView().findViewById(R.id.progressWebView)).getLastLoadedUrl());
	}

	@Test
	public void loggedOutTheAttachmentIsRefusedAndCommentingAsksForALogin() {
		TestBackend.get();
		// No TestLogin call here: the user singleton is only reloaded, and the test expects it to
		// count as logged out.
		SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication()).load();
		FolderDetailActivity_ d = document();
		AdapterView<?> files = (AdapterView<?>) d.findViewById(R.id.noScrollListView);
		MallScreens.tap(files, 0);
		// The refusal shows as a toast rather than a started screen, so the toast is polled for.
		until(() -> "请先登录".equals(toast()));
		click(d.findViewById(R.id.evalut));
		assertEquals(LoginActivity_.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void aCommentOnTheDocumentShowsAfterTheReloadWithoutAReplyButton() {
		TestLogin.as("13800000002");
		FolderDetailActivity_ d = document();
		click(d.findViewById(R.id.evalut));
		View box = popup().getContentView();
		type(box, R.id.comment_edt, "讲得很清楚");
		click(box.findViewById(R.id.send_btn));
		AdapterView<?> comments = (AdapterView<?>) d.findViewById(R.id.nolistview);
		// The new comment appears only after the list reloads, so the wait checks that the last
		// row shows the sent text, not merely that rows exist.
		until(() -> comments.getAdapter().getCount() > 0
				&& "讲得很清楚".equals(text(row(comments, comments.getAdapter().getCount() - 1), R.id.item_content)));
		View row = row(comments, comments.getAdapter().getCount() - 1);
		assertEquals("小红", text(row, R.id.item_name));
		assertEquals(View.GONE, row.findViewById(R.id.response).getVisibility());
		Store store = TestBackend.get().store();
		synchronized (store) {
			// The stored comment is matched on flag "2", target f1 and its content together, so
			// the same text on another target would not satisfy it.
			assertTrue(store.comments.values().stream().anyMatch(c -> "2".equals(c.flag) && "f1".equals(c.targetId)
					&& "讲得很清楚".equals(c.content)));
		}
	}
}
