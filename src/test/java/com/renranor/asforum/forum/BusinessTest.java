/*
 * Opens the companies list, waits for rows from the test backend and taps the seeded company by
 * name, then checks that the started intent targets the detail screen and carries the company as a
 * serialized FindBusinessBean under "businessBean", with id co1 and the agent's phone.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.FindBusinessBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Browse the companies. */
@RunWith(AppTestRunner.class)
public class BusinessTest {

	@Test
	public void theCompaniesListAndOneOpensItsDetail() {
		FindBusinessActivity_ b = open(FindBusinessActivity_.class,
				FindBusinessActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get());
		AdapterView<?> list = loaded(b, R.id.listView);
		Intent detail = tap(b, list, R.id.businessname, "星火科技");
		assertEquals(FindBusinessDetialActivity_.class.getName(), detail.getComponent().getClassName());
		FindBusinessBean company = (FindBusinessBean) detail.getSerializableExtra("businessBean");
		assertEquals("co1", company.id);
		assertEquals("01088886666", company.agentel);
	}
}
