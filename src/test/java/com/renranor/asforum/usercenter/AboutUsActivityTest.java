/*
 * Opens the about-us and recommend screens against the test backend and checks the texts they
 * load. For about-us these are the version, the description and the rows of the titled list; for
 * recommend they are the two headings.
 */
package com.renranor.asforum.usercenter;

import static com.renranor.asforum.MallScreens.open;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.Await;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void aboutUsShowsTheVersionTheWordsAndEachTitle() throws Exception {
		TestBackend.get();
		AboutUsActivity_ a = open(AboutUsActivity_.class, AboutUsActivity_.intent(RuntimeEnvironment.getApplication()).get());
		// The text fields start empty and are filled when the reply arrives, so the wait is on the
		// version becoming non-empty.
		Await.until(() -> text(a, R.id.version).length() > 0);
		assertEquals("1.0|校园论坛，连接每一位同学", text(a, R.id.version) + "|" + text(a, R.id.desctext));
		ListView list = (ListView) a.findViewById(R.id.nolistView);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		// getView builds row 1 straight from the adapter, so the check does not depend on that row
		// being laid out on screen.
		View row = rows.getView(1, null, list);
		assertEquals("用户协议|请文明发言", ((TextView) row.findViewById(R.id.one)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.onecontent)).getText());
	}

	@Test
	public void recommendShowsBothTitles() throws Exception {
		TestBackend.get();
		TuijianActivity_ a = open(TuijianActivity_.class, TuijianActivity_.intent(RuntimeEnvironment.getApplication()).get());
		// As with the version above, the heading is blank until the reply arrives, so the wait is
		// on it having text.
		Await.until(() -> text(a, R.id.appText).length() > 0);
		assertEquals("【安卓下载】|【微信公众号】", text(a, R.id.appText) + "|" + text(a, R.id.wechatText));
	}
}
