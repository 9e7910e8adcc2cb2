/*
 * Drives the company detail screen reached from the companies list: dialling the agent's number
 * and starting a chat with a listed staff member. company() opens the list, waits for its rows and
 * builds the detail screen from the intent the tapped row started; chat() taps the staff row and
 * returns the started intent, which is null when no chat screen opened.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.MallScreens.position;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The company 星火科技 as the companies list opens it; its agent and its service staff. */
@RunWith(AppTestRunner.class)
public class BusinessDetailTest {

	static FindBusinessDetialActivity_ company() {
		FindBusinessActivity_ b = open(FindBusinessActivity_.class,
				FindBusinessActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get());
		// tap() gives the intent the list row started, and that intent is used as is to build the
		// detail activity.
		return open(FindBusinessDetialActivity_.class, tap(b, loaded(b, R.id.listView), R.id.businessname, "星火科技"));
	}

	static Intent chat(FindBusinessDetialActivity_ d) {
		AdapterView<?> staff = loaded(d, R.id.noScrollListView);
		int p = position(staff, R.id.kefu, "客服小王");
		MallScreens.tap(staff, p);
		return next(d);
	}

	@Test
	public void theAgentIsDialledAndAServiceStaffMemberChattedWith() {
		TestLogin.as("13800000001");
		FindBusinessDetialActivity_ d = company();
		assertEquals("星火科技", text(d, R.id.companyname_tv));
		assertEquals("01088886666", text(d, R.id.forwardersTel_tv));
		click(d.findViewById(R.id.dial_layout));
		Intent dial = next(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://01088886666", dial.getDataString());

		// After the IM connection is reset, the first chat tap starts no screen and only the
		// second yields the conversation intent, so the two chat calls must stay in this order.
		ForumDetailTest.imDisconnected();
		assertEquals(null, chat(d));
		Intent conversation = chat(d);
		// The conversation target and title are read from the query of the intent's data URI.
		assertEquals("u3", conversation.getData().getQueryParameter("targetId"));
		assertEquals("客服小王", conversation.getData().getQueryParameter("title"));
	}

	@Test
	public void theStaffMemberCannotChatWithThemself() {
		TestLogin.as("13800000003");
		FindBusinessDetialActivity_ d = company();
		assertEquals(null, chat(d));
		assertEquals("无法联系！", toast());
	}
}
