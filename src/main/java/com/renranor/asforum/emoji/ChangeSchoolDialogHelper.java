/*
 * Subclass of ChangeSchoolDialog that is built only through create. It keeps the context and runs
 * an empty init step, so it behaves exactly like its parent.
 */
package com.renranor.asforum.emoji;

import android.content.Context;

public final class ChangeSchoolDialogHelper extends ChangeSchoolDialog {
	private Context context_;
 
	private ChangeSchoolDialogHelper(Context context) {
		super(context);
		context_ = context;
		init_();
	}
	
	public static ChangeSchoolDialogHelper create(Context context) {
		return new ChangeSchoolDialogHelper(context);
	}
	 
	private void init_() {
	}

}
