package com.renranor.asforum.emoji;

import android.content.Context;

/**
 * Instances come only from getInstance(), because the constructor is private; each call builds a
 * new instance bound to the given context.
 */
public final class SharedFacePagerController extends FacePagerController {

	private SharedFacePagerController(Context context) {
		super(context);
	}

	public static SharedFacePagerController getInstance(Context context) {
		return new SharedFacePagerController(context);
	}

}
