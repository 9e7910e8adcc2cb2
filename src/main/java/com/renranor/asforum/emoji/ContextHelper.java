/*
 * Subclass of LocationHelper that is built only through create. It passes the context to the
 * parent, keeps its own copy and runs an empty init step.
 */
package com.renranor.asforum.emoji;

import android.content.Context;

public final class ContextHelper extends LocationHelper {
	private Context context;

	private ContextHelper(Context context) {
		super(context);
		this.context = context;
		init_();
	}

	public static ContextHelper create(Context context) {
		return new ContextHelper(context);
	}

	private void init_() {
	}
}
