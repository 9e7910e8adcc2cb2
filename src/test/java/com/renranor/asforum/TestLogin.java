/*
 * Logs a seeded user in through the test backend with the fixed password and copies the reply into
 * the app's preferences, so later screens treat the phone user as logged in; the user singleton is
 * then reloaded after those writes.
 */
package com.renranor.asforum;

import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.util.EditorCallback;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Logs a seeded user in on the backend stand-in and stores the reply as view/LoginActivity does (a phone login). */
public final class TestLogin {

	private TestLogin() {
	}

	public static SingletonUserInfoEntity as(String phone) {
		Map<String, Object> reply = TestBackend.call("JUDGEMETHOD", "UserLogin", "number", phone, "password", "123456", "login_type", "1");
		// A reply whose ErrorCode is not "0000" stops the test with the server's message, before
		// any login state is written.
		if (!"0000".equals(reply.get("ErrorCode"))) {
			throw new IllegalStateException(String.valueOf(reply.get("ErrorMessage")));
		}
		PrefsHelper.edit2("userinfo", new EditorCallback(reply));
		PrefsHelper.put("other", "login_flag", true);
		PrefsHelper.put("other", "userid", String.valueOf(reply.get("userid")));
		PrefsHelper.put("other", "login_type", "1");
		SingletonUserInfoEntity user = SingletonUserInfoEntity.getInstance(RuntimeEnvironment.getApplication());
		user.load();
		return user;
	}
}
