/*
 * Stand-in for the private com.zhl.library wheel package, which no registry serves:
 * the parts the pickers share, a bottom PopupWindow holding a header and a row of
 * NumberPicker wheels, and the default header with cancel/confirm buttons.
 */
package com.zhl.library.wheel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.List;

final class Wheels {

	interface HeaderActions {
		void onCancel();

		void onConfirm();
	}

	/** A wheel that only scrolls (no text editing), not wrapping around. */
	static NumberPicker newWheel(Activity context) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** Shows the values on the wheel at the given index; an empty list shows one blank entry. */
	static void setValues(NumberPicker wheel, List<String> values, int selected) {
		String[] shown = values == null || values.isEmpty() ? new String[] { "" }
				: values.toArray(new String[values.size()]);
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(shown.length - 1);
		wheel.setDisplayedValues(shown);
		wheel.setValue(Math.max(0, Math.min(selected, shown.length - 1)));
		wheel.setWrapSelectorWheel(false);
	}

	/** A bar with a "取消" button on the left and a "确定" button on the right. */
	static View defaultHeader(Activity context, final HeaderActions actions) {
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.onCancel();
			}
		});
		View space = new View(context);
		Button sure = new Button(context);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.onConfirm();
			}
		});
		header.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		header.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
		header.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return header;
	}

	/** Shows header and wheels in a full-width popup along the bottom of the activity's window. */
	static PopupWindow showAtBottom(Activity context, View header, NumberPicker... wheels) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (NumberPicker wheel : wheels) {
			row.addView(wheel);
		}
		content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(android.R.style.Animation_InputMethod);
		popup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return popup;
	}
}
