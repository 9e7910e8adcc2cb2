/*
 * Drives the server access object with a SystemSetting request and checks what reaches its
 * callback: once against the test backend, and once while the backend is unreachable. Each test
 * reads the reply map and the state code that the shared callback copies into this instance's
 * fields.
 */
package com.renranor.asforum.server;

import static org.junit.Assert.assertEquals;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.TestBackend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ServerDaoTest {

	private final Map<String, Object> reply = new HashMap<String, Object>();
	/**
	 * Starts at -1 so a test can tell whether the callback has written a state code yet.
	 */
	private int state = -1;

	private void call(String judgeMethod) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", judgeMethod);
		ServerDao_.getInstance_(RuntimeEnvironment.getApplication()).ServerRequestCallback(params,
				(map, method, stateCode) -> {
					reply.putAll(map);
					state = stateCode;
				});
	}

	@Test
	public void replyOfTheBackendReachesTheListener() {
		TestBackend.get();
		call("SystemSetting");
		assertEquals(IServerDaoRequestListener.STATE_SUCCESS, state);
		assertEquals(IServerDaoRequestListener.STATE_SUCCESS, reply.get("ACCESS_DATA_STATE"));
		assertEquals("0000", reply.get("ErrorCode"));
	}

	@Test
	public void noServerListeningGivesTheFailureMap() {
		try (TestBackend.Unreachable off = TestBackend.unreachable()) {
			call("SystemSetting");
		}
		assertEquals(IServerDaoRequestListener.STATE_FAIL, state);
		assertEquals("C0001", reply.get("ErrorCode"));
		assertEquals("网络异常", reply.get("ErrorMessage"));
	}
}
