/*
 * Keeps one lazily created UserInfoEntity per process, built with the application context. The
 * superclass constructor loads preferences once, so the cached instance keeps those values until
 * load is called again.
 */
package com.renranor.asforum.entities;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonUserInfoEntity extends UserInfoEntity {
	private Context context;
	private static SingletonUserInfoEntity instance;

	private SingletonUserInfoEntity(Context context) {
		this.context = context;
	}

	public static SingletonUserInfoEntity getInstance(Context context) {
		if (instance == null) {
			// The current notifier is replaced by null during construction and restored
			// afterwards.
			OnViewChangedNotifier contextWrapper = OnViewChangedNotifier.replaceNotifier(null);
			instance = new SingletonUserInfoEntity(context.getApplicationContext());
			instance.init();
			OnViewChangedNotifier.replaceNotifier(contextWrapper);
		}
		return instance;
	}

	private void init() {
	}

}
