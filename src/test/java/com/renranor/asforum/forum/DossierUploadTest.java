package com.renranor.asforum.forum;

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
import com.renranor.asforum.bean.DocumentChildBean;
import com.renranor.asforum.bean.DocumentGroupBean;

import forumbackend.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 7 job 7: upload a document with its text, office files and a picture to a dossier category. */
@RunWith(AppTestRunner.class)
public class DossierUploadTest {

	@Test
	public void aDocumentWithTextAnOfficeFileAndAPictureIsStoredInTheChosenCategory() throws Exception {
		TestLogin.as("13800000001");
		TestBackend.get();
		ActivityController<AddFolderActivity_> screen = Robolectric.buildActivity(AddFolderActivity_.class,
				AddFolderActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withSectionId("sec6")
						.withGroupList(seedGroups()).get()).setup();
		AddFolderActivity_ s = screen.get();
		choose(s, R.id.spinner_type, 0);
		choose(s, R.id.spinner_childtype, 1);
		pickFile(s, "report.docx");
		pickFile(s, "tool.exe");
		assertEquals("不支持此类型", toast());
		AdapterView<?> files = loaded(s, R.id.noScrollListView);
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("report.docx", text(row(files, 0), R.id.item_name));
		VoteScreens.pickPicture(screen, R.id.nogridview);

		click(s.findViewById(R.id.submit));
		assertEquals("请添加标题！", toast());
		assertFalse(s.isFinishing());
		type(s, R.id.edt_title, "期中试题");
		type(s, R.id.edt_content, "含答案");
		click(s.findViewById(R.id.submit));
		await(s::isFinishing);
		assertEquals("上传成功", toast());

		Store store = TestBackend.get().store();
		synchronized (store) {
			Store.DFile f = store.dfiles.values().stream().filter(x -> x.title.equals("期中试题")).findFirst().get();
			assertEquals(Arrays.asList("d1", "d12", "sec6", "含答案"), Arrays.asList(f.oneId, f.twoId, f.sectionId, f.content));
			assertEquals(Arrays.asList("report.docx"), f.files);
			assertEquals(1, f.pics.size());
		}
	}

	/** The groups as FileZone builds them from the seeded Dossier reply. */
	private static ArrayList<DocumentGroupBean> seedGroups() {
		ArrayList<DocumentGroupBean> groups = new ArrayList<DocumentGroupBean>();
		String[][] tree = {{"d1", "学习资料", "d11", "课件", "d12", "试题"}, {"d2", "校园文件", "d21", "通知"}};
		for (String[] g : tree) {
			DocumentGroupBean group = new DocumentGroupBean();
			group.id = g[0];
			group.name = g[1];
			for (int i = 2; i < g.length; i += 2) {
				DocumentChildBean child = new DocumentChildBean();
				child.id = g[i];
				child.name = g[i + 1];
				group.fileChilds.add(child);
			}
			groups.add(group);
		}
		return groups;
	}

	private static void choose(Activity s, int spinner, int position) {
		((Spinner) s.findViewById(spinner)).setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the add-file button and answers the file chooser with a file of that name. */
	private static void pickFile(AddFolderActivity_ s, String name) throws Exception {
		File file = new File(Files.createTempDirectory("pick").toFile(), name);
		Files.write(file.toPath(), "第一题".getBytes(StandardCharsets.UTF_8));
		click(s.findViewById(R.id.add_btn));
		Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
