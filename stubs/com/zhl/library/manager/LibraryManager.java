/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * written from the app's callers. Keeps the Application for the static helpers.
 */
package com.zhl.library.manager;

import android.app.Application;

public class LibraryManager {

	private static final LibraryManager INSTANCE = new LibraryManager();

	private Application application;

	public static LibraryManager getInstance() {
		return INSTANCE;
	}

	public void init(Application application, String appName) {
		this.application = application;
	}

	public void setSessionKey(String sessionKey) {
	}

	public Application getApplication() {
		return application;
	}
}
