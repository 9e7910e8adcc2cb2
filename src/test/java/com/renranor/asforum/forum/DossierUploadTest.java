/*
 * Walks the whole upload path: the zone's right button opens the add screen, the spinners pick
 * category and sub-category, the file chooser is answered twice (one supported file, one refused),
 * a picture is added, and submit is tried first without and then with a title. The result is
 * checked in the backend's store under its lock and then through the category's document list.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;

import forumbackend.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Upload a document with its text, office files and a picture to a dossier category from the zone; it then shows in the category's list. */
@RunWith(AppTestRunner.class)
public class DossierUploadTest {

	@Test
	public void aDocumentWithTextAnOfficeFileAndAPictureIsStoredInTheChosenCategory() throws Exception {
		TestLogin.as("13800000001");
		TestBackend.get();
		FileZoneActivity_ z = DossierZoneTest.zone();
		click(z.findViewById(R.id.right_btn));
		ActivityController<AddFolderActivity_> screen = Robolectric.buildActivity(AddFolderActivity_.class, next(z)).setup();
		AddFolderActivity_ s = screen.get();
		// Spinner index 0 and child index 1 end up as category d1 and sub-category d12, as the
		// store assertion below shows.
		choose(s, R.id.spinner_type, 0);
		choose(s, R.id.spinner_childtype, 1);
		pickFile(s, "report.docx");
		pickFile(s, "tool.exe");
		// The .exe pick is refused with a toast and not added, so the file list keeps only the
		// .docx row.
		assertEquals("不支持此类型", toast());
		AdapterView<?> files = loaded(s, R.id.noScrollListView);
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("report.docx", text(row(files, 0), R.id.item_name));
		VoteScreens.pickPicture(screen, R.id.nogridview);

		click(s.findViewById(R.id.submit));
		// The title is checked before anything is sent, so the screen must still be open after
		// this toast.
		assertEquals("请添加标题！", toast());
		assertFalse(s.isFinishing());
		type(s, R.id.edt_title, "期中试题");
		type(s, R.id.edt_content, "含答案");
		click(s.findViewById(R.id.submit));
		// Sending runs asynchronously; waiting for the activity to finish orders the toast and
		// store reads after the upload completed.
		until(s::isFinishing);
		assertEquals("上传成功", toast());

		Store store = TestBackend.get().store();
		// The store is shared with the backend's request handling, so it is read while holding its
		// monitor, as the other tests do.
		synchronized (store) {
			Store.DFile f = store.dfiles.values().stream().filter(x -> x.title.equals("期中试题")).findFirst().get();
			assertEquals(Arrays.asList("d1", "d12", "sec6", "含答案"), Arrays.asList(f.oneId, f.twoId, f.sectionId, f.content));
			assertEquals(Arrays.asList("report.docx"), f.files);
			assertEquals(1, f.pics.size());
		}
		FileListActivity_ l = open(FileListActivity_.class, DossierZoneTest.category(DossierZoneTest.zone(), "学习资料", "试题"));
		AdapterView<?> docs = loaded(l, R.id.listView);
		assertEquals("小明", text(row(docs, position(docs, R.id.question, "期中试题")), R.id.name));
	}

	private static void choose(Activity s, int spinner, int position) {
		((Spinner) s.findViewById(spinner)).setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the add-file button and answers the file chooser with a file of that name. */
	private static void pickFile(AddFolderActivity_ s, String name) throws Exception {
		// Each pick gets its own temporary directory so the file keeps exactly the given name,
		// which the list row and the store's file list then show.
		File file = new File(Files.createTempDirectory("pick").toFile(), name);
		Files.write(file.toPath(), "第一题".getBytes(StandardCharsets.UTF_8));
		click(s.findViewById(R.id.add_btn));
		// The chooser intent is taken from the for-result queue so that receiveResult can answer
		// that pending request.
		Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
