package com.renranor.asforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Comment box of the comment popups; EmojiManager inserts face tags (shown as images) into it.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
