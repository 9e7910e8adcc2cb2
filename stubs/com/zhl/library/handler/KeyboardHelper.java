/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * soft-keyboard helpers written from the app's callers.
 */
package com.zhl.library.handler;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

	/** True when the focused view is an EditText and the touch lies outside it. */
	public static boolean isTouchOutside(View focused, MotionEvent event) {
		if (!(focused instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		focused.getLocationOnScreen(location);
		float x = event.getRawX();
		float y = event.getRawY();
		return x < location[0] || x > location[0] + focused.getWidth()
				|| y < location[1] || y > location[1] + focused.getHeight();
	}

	public static void hideViewKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the soft keyboard shown for the activity's focused view (or its window). */
	public static void hideActivityKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		hideViewKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
	}
}
