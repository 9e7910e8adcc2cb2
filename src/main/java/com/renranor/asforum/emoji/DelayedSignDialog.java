/*
 * A SignDialog whose dismissDialog is replaced, so the dialog is cancelled 2000 ms later on an
 * AndroidAnnotations BackgroundExecutor task instead of at once. showSignPoints ends by calling
 * dismissDialog, so the points stay visible for about two seconds.
 */
package com.renranor.asforum.emoji;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class DelayedSignDialog extends SignDialog {
	private Context context_;

	private DelayedSignDialog(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	public static DelayedSignDialog create(Context context) {
		return new DelayedSignDialog(context);
	}

	private void init_() {
	}

	@Override
	void dismissDialog() {
		// Close the dialog after a 2 second delay
		BackgroundExecutor.execute(
				new BackgroundExecutor.Task("", 2000L, "") {
					 
					@Override
					public void execute() {
						try {
							// Anything the parent's cancel throws is handed to the default
							// uncaught-exception handler, so it isn't lost inside the task.
							DelayedSignDialog.super.dismissDialog();
						} catch (Throwable e) {
							Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
						}
					}
				});
	}
}
