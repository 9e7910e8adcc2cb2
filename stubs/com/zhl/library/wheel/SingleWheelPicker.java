/*
 * Stand-in for the private com.zhl.library wheel package, which no registry serves:
 * a one-wheel picker over a String array, shown as a bottom popup. Subclasses may supply their
 * own header through createHeaderView and call dismissView, confirm and cancel from it.
 */
package com.zhl.library.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Arrays;

public class SingleWheelPicker {

	public interface OnItemSelectListener {
		void onSelect(String item, int position);
	}

	protected Activity context;

	private final String[] items;

	private int position;

	private OnItemSelectListener listener;

	private PopupWindow popup;
	private NumberPicker wheel;

	public SingleWheelPicker(Activity context, String[] items) {
		this.context = context;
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

	/** The bar above the wheel; by default "取消" (dismiss, cancel) and "确定" (dismiss, confirm). */
	protected View createHeaderView() {
		return Wheels.defaultHeader(context, new Wheels.HeaderActions() {
			@Override
			public void onCancel() {
				dismissView();
				cancel();
			}

			@Override
			public void onConfirm() {
				dismissView();
				confirm();
			}
		});
	}

	protected void dismissView() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	/** Reports the chosen item and its position to the listener (nothing when there are no items). */
	protected void confirm() {
		if (listener != null && items.length > 0) {
			listener.onSelect(items[position], position);
		}
	}

	/** Called when the picker is closed without choosing; nothing is reported. */
	protected void cancel() {
	}
}
