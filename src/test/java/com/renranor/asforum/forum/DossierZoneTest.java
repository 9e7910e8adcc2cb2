/*
 * Covers the dossier zone for school s1 and section sec6: the category list with a sub-category
 * grid inside each row, and a sub-category's document list. zone() and category() are reused by
 * the upload and document tests; category() finds the group row by its title, looks up the grid
 * inside that row and taps the child by its text, returning the started intent.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The dossier categories and the documents of one. */
@RunWith(AppTestRunner.class)
public class DossierZoneTest {

	/** The zone as ModuleManager opens it (the seeded dossier section sec6), once the categories are in. */
	static FileZoneActivity_ zone() {
		// The school id is set on the selected-school singleton before the screen is built, so
		// whatever the screen loads on creation already sees s1.
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = "s1";
		FileZoneActivity_ z = open(FileZoneActivity_.class, FileZoneActivity_.intentBuilder(RuntimeEnvironment.getApplication()).sectionId("sec6").get());
		loaded(z, R.id.listview);
		return z;
	}

	/** Taps that sub-category of that category; gives the document list's intent. */
	static Intent category(FileZoneActivity_ z, String group, String child) {
		AdapterView<?> groups = (AdapterView<?>) z.findViewById(R.id.listview);
		// The sub-category grid lives inside the group's row view, so it is looked up within the
		// row shown at that group's position.
		AdapterView<?> children = (AdapterView<?>) MallScreens.shown(groups, position(groups, R.id.item_title, group))
				.findViewById(R.id.noScrollgridview);
		return tap(z, children, R.id.item_tv, child);
	}

	@Test
	public void theCategoriesShowWithTheirSubCategories() {
		FileZoneActivity_ z = zone();
		assertEquals("卷宗专区", text(z, R.id.title_tv));
		assertEquals(View.VISIBLE, z.findViewById(R.id.right_btn).getVisibility());
		Intent list = category(z, "学习资料", "课件");
		assertEquals(FileListActivity_.class.getName(), list.getComponent().getClassName());
		// The sub-category under its group maps to group d1 and child d11; the list screen
		// receives its title and both ids as extras.
		assertEquals(Arrays.asList("课件", "d1", "d11"),
				Arrays.asList(list.getStringExtra("titleStr"), list.getStringExtra("groupid"), list.getStringExtra("childid")));
	}

	@Test
	public void aCategoryListsItsDocumentsAndOpensOne() {
		FileListActivity_ l = open(FileListActivity_.class, category(zone(), "学习资料", "课件"));
		AdapterView<?> docs = loaded(l, R.id.listView);
		assertEquals(View.VISIBLE, l.findViewById(R.id.listView).getVisibility());
		assertEquals("课件", text(l, R.id.title_tv));
		// The row is located by the document title, and its name view must show the seeded author.
		assertEquals("小明", text(row(docs, position(docs, R.id.question, "高数课件")), R.id.name));
		Intent detail = tap(l, docs, R.id.question, "高数课件");
		assertEquals(FolderDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("f1", ((DocumentBean) detail.getSerializableExtra("documentBean")).id);
	}
}
