/*
 * Subclass of HintDialog that is built only through create. It stores the context and runs an
 * empty init step, so it acts like its parent.
 */
package com.renranor.asforum.emoji;

import android.content.Context;

public final class HintDialogHelper extends HintDialog {
	private Context context_;

	private HintDialogHelper(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	public static HintDialogHelper create(Context context) {
		return new HintDialogHelper(context);
	}

	private void init_() {
	}

}
