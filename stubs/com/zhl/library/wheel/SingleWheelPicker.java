/*
 * Stand-in for the private com.zhl.library wheel package, which no registry serves:
 * a one-wheel picker over a String array, shown as a bottom popup. Subclasses may supply their
 * own header through createHeaderView and call dismissView, confirm and cancel from it.
 */
package com.zhl.library.wheel;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Arrays;

public class SingleWheelPicker extends WheelPicker {

	public interface OnItemSelectListener {
		void onSelect(String item, int position);
	}

	private final String[] items;

	private int position;

	private OnItemSelectListener listener;

	private NumberPicker wheel;

	public SingleWheelPicker(Activity context, String[] items) {
		super(context);
		this.items = items;
	}

	/** Starts the wheel on that position. */
	public void setSelection(int position) {
		this.position = position;
		if (wheel != null) {
			wheel.setValue(position);
		}
	}

	public void setOnSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		wheel = Wheels.newWheel(context);
		Wheels.setValues(wheel, Arrays.asList(items), position);
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				position = newVal;
			}
		});
		popup = Wheels.showAtBottom(context, createHeaderView(), wheel);
	}

	/** Reports the chosen item and its position to the listener (nothing when there are no items). */
	@Override
	protected void confirm() {
		if (listener != null && items.length > 0) {
			listener.onSelect(items[position], position);
		}
	}
}
