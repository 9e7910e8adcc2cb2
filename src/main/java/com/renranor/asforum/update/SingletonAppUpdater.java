/*
 * Supplies AppUpdater with a rotating loading dialog, set in the constructor before checkUpdate
 * can use it. getInstance builds a new updater on each call.
 */
package com.renranor.asforum.update;

import android.content.Context;

import com.renranor.asforum.emoji.RotatingLoadingDialog;

public final class SingletonAppUpdater extends AppUpdater {

	private Context context;

	private SingletonAppUpdater(Context context) {
		super(context);
		this.context = context;
		initLoadingDialog();
	}

	public static SingletonAppUpdater getInstance(Context context) {
		return new SingletonAppUpdater(context);
	}

	private void initLoadingDialog() {
		this.loadingDialog = RotatingLoadingDialog.create(context);
	}

}
