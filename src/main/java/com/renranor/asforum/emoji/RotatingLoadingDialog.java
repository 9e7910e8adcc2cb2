package com.renranor.asforum.emoji;

import android.content.Context;

/**
 * Instances come only from create(), because the constructor is private.
 */
public final class RotatingLoadingDialog extends LoadingDialog {

	private RotatingLoadingDialog(Context context) {
		super(context);
	}

	public static RotatingLoadingDialog create(Context context) {
		return new RotatingLoadingDialog(context);
	}

}
