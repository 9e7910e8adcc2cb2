/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * written from the app's callers. Keeps the Application for the static helpers.
 */
package com.zhl.library.manager;

import android.app.Application;

public class LibraryManager {

	private static final LibraryManager INSTANCE = new LibraryManager();

	private Application application;
	private String appName;
	private String sessionKey;

	public static LibraryManager getInstance() {
		return INSTANCE;
	}

	public void init(Application application, String appName) {
		this.application = application;
		this.appName = appName;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public Application getApplication() {
		return application;
	}
}
