/*
 * Tests the home module manager. open stores four forum sections at positions 1 to 4 in
 * HomeModuleDao. It then asks a fragment inside a bare FragmentActivity to start the manager for a
 * result, and builds the manager from the intent that request produced. One test drags a row,
 * reads the new order back from the DAO, and taps a row. The other sets the school to "null" and
 * checks that tapping is refused.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mobeta.android.dslv.DragSortListView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reordering the home modules, opening one from the manager. */
@RunWith(AppTestRunner.class)
public class ModuleManagerActivityTest {

	@Test
	public void aDroppedModuleKeepsItsNewPlaceAndAModuleOpensItsScreen() {
		ModuleManagerActivity_ manager = open("s1");
		DragSortListView list = (DragSortListView) manager.findViewById(R.id.dragSortListView);
		// Moving row 0 (校园杂谈) to index 2 shifts the next two up: 投票评选, 问卷调查, 校园杂谈, 卷宗. The order
		// is read from the DAO, so the move must have been stored, and the manager sets RESULT_OK.
		list.moveItem(0, 2);
		assertEquals("[投票评选, 问卷调查, 校园杂谈, 卷宗]", titles());
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

		// After the move, row 1 is 问卷调查 (sec4, type "2"). It opens the questionnaire list with
		// section_id sec4.
		tap(list, 1);
		Intent questionnaires = shadowOf(manager).getNextStartedActivity();
		assertEquals(QuestionnaireActivity_.class.getName(), questionnaires.getComponent().getClassName());
		assertEquals("sec4", questionnaires.getStringExtra("section_id"));
	}

	@Test
	public void withoutASchoolNoModuleOpens() {
		ModuleManagerActivity_ manager = open("null");
		// With the school id "null", tapping a module shows 请选择校区 and starts no activity.
		tap((DragSortListView) manager.findViewById(R.id.dragSortListView), 0);
		assertEquals("请选择校区", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	/** The manager as the home tab's "more" tile opens it, over the sections stored for the home tab. */
	private static ModuleManagerActivity_ open(String schoolId) {
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = schoolId;
		HomeModuleDao dao = HomeModuleDao.getInstance(RuntimeEnvironment.getApplication());
		// All stored modules are deleted first, so the manager lists exactly these four.
		dao.deleteAll();
		String[][] sections = { { "sec1", "校园杂谈", "0" }, { "sec3", "投票评选", "1" }, { "sec4", "问卷调查", "2" },
				{ "sec6", "卷宗", "4" } };
		for (int i = 0; i < sections.length; i++) {
			HomeModuleEntity m = new HomeModuleEntity();
			m.moduleid = sections[i][0];
			m.title = sections[i][1];
			m.type = sections[i][2];
			m.modle = HomeModuleEntity.HomeModle.FORUM;
			m.position = i + 1;
			dao.insert(m);
		}
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment tab = new Fragment();
		// commitNow attaches the fragment synchronously, so it can start the manager at once.
		home.getSupportFragmentManager().beginTransaction().add(tab, "home").commitNow();
		// The request goes through the fragment with request code 2. The intent it starts is taken
		// from the host's shadow, and the manager is built from that same intent.
		ModuleManagerActivity_.intentBuilderFor(tab).startForResult(2);
		return Robolectric.buildActivity(ModuleManagerActivity_.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	private static String titles() {
		List<String> t = new ArrayList<String>();
		// Keeps the order queryAll returns. The first test's expected string treats it as the
		// rows' order after the move.
		for (HomeModuleEntity m : HomeModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryAll()) {
			t.add(m.title);
		}
		return t.toString();
	}
}
