/*
 * Follows the campus picker into school search and back. The picker is opened with type "2", so
 * the chosen school comes back in its result intent as NAME and ID. The search screen's result
 * reaches the picker by hand, through receiveResult.
 */
package com.renranor.asforum.view;

import static com.renranor.asforum.MallScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SearchCampusActivityTest {

	@Test
	public void theSchoolFoundByNameReturnsToTheCampusPicker() throws InterruptedException {
		SelectCampusActivityTest.choose("s1", "北京大学");
		SelectCampusActivity_ picker = SelectCampusActivityTest.start("2");
		tap(picker.findViewById(R.id.search_layout));
		Intent searchIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(SearchCampusActivity_.class.getName(), searchIntent.getComponent().getClassName());

		SearchCampusActivity_ search = Robolectric.buildActivity(SearchCampusActivity_.class, searchIntent).setup().get();
		assertEquals("学校搜索", ((TextView) search.findViewById(R.id.title_tv)).getText().toString());
		ListView list = (ListView) search.findViewById(R.id.listview);
		((EditText) search.findViewById(R.id.search_edt)).setText("大学");
		// Filtering follows the text as it changes: "大学" matches four schools and "清华" narrows the
		// list to one. Each count is awaited because the list updates asynchronously.
		Await.until(() -> list.getAdapter().getCount() == 4);
		((EditText) search.findViewById(R.id.search_edt)).setText("清华");
		Await.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("清华大学", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());

		tap(list, 0);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The search screen's OK result and intent are handed to the picker, which must then
		// finish and pass on the name and the id "s2".
		shadowOf(picker).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals("清华大学", shadowOf(picker).getResultIntent().getStringExtra("NAME"));
		assertEquals("s2", shadowOf(picker).getResultIntent().getStringExtra("ID"));
	}
}
