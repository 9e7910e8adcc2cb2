package com.renranor.asforum.emoji;

import android.content.Context;

/**
 * Instances come only from create(), because the constructor is private; init_ has an empty body.
 */
public final class RotatingLoadingDialog extends LoadingDialog {
	private Context context_;

	private RotatingLoadingDialog(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	public static RotatingLoadingDialog create(Context context) {
		return new RotatingLoadingDialog(context);
	}

	private void init_() {
	}

}
