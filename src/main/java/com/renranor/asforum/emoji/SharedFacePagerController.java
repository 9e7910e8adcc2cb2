package com.renranor.asforum.emoji;

import android.content.Context;

/**
 * Instances come only from getInstance(), because the constructor is private; each call builds a
 * new instance bound to the given context. init_ has an empty body.
 */
public final class SharedFacePagerController extends FacePagerController {
	private Context context_;

	private SharedFacePagerController(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	public static SharedFacePagerController getInstance(Context context) {
		return new SharedFacePagerController(context);
	}

	private void init_() {
	}

}
