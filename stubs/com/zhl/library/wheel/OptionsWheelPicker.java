/*
 * Stand-in for the private com.zhl.library wheel package, which no registry serves:
 * a three-level cascade picker (e.g. province / city / area, or year / month / day) shown as a
 * bottom popup with one wheel per level. The second level lists the entries under the chosen
 * first-level entry, the third those under the chosen second-level entry. Subclasses may supply
 * their own header through createHeaderView and call dismissView, confirm and cancel from it.
 */
package com.zhl.library.wheel;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsWheelPicker extends WheelPicker {

	public interface OnOptionsSelectListener {
		/** The chosen texts and their indices in their lists (-1 and "" for a level with no entries). */
		void onSelect(String first, String second, String third, int firstIndex, int secondIndex, int thirdIndex);
	}

	private final ArrayList<String> firstItems;
	private final ArrayList<ArrayList<String>> secondItems;
	private final ArrayList<ArrayList<ArrayList<String>>> thirdItems;

	private int first;
	private int second;
	private int third;

	private OnOptionsSelectListener listener;

	private NumberPicker firstWheel;
	private NumberPicker secondWheel;
	private NumberPicker thirdWheel;

	public OptionsWheelPicker(Activity context, ArrayList<String> firstItems,
			ArrayList<ArrayList<String>> secondItems, ArrayList<ArrayList<ArrayList<String>>> thirdItems) {
		super(context);
		this.firstItems = firstItems;
		this.secondItems = secondItems;
		this.thirdItems = thirdItems;
	}

	/** Starts the wheels on these values; a value not found starts its level on the first entry. */
	public void setSelection(String firstValue, String secondValue, String thirdValue) {
		first = indexOf(firstItems, firstValue);
		second = indexOf(secondList(), secondValue);
		third = indexOf(thirdList(), thirdValue);
		refreshWheels();
	}

	public void setOnSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		firstWheel = Wheels.newWheel(context);
		secondWheel = Wheels.newWheel(context);
		thirdWheel = Wheels.newWheel(context);
		refreshWheels();
		firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				first = newVal;
				second = 0;
				third = 0;
				refreshWheels();
			}
		});
		secondWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				second = newVal;
				third = 0;
				refreshWheels();
			}
		});
		thirdWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				third = newVal;
			}
		});
		popup = Wheels.showAtBottom(context, createHeaderView(), firstWheel, secondWheel, thirdWheel);
	}

	/** Reports the current selection to the listener. */
	@Override
	protected void confirm() {
		if (listener == null) {
			return;
		}
		List<String> seconds = secondList();
		List<String> thirds = thirdList();
		listener.onSelect(valueAt(firstItems, first), valueAt(seconds, second), valueAt(thirds, third),
				indexIn(firstItems, first), indexIn(seconds, second), indexIn(thirds, third));
	}

	private List<String> secondList() {
		return secondItems == null || first >= secondItems.size() ? null : secondItems.get(first);
	}

	private List<String> thirdList() {
		if (thirdItems == null || first >= thirdItems.size()) {
			return null;
		}
		List<ArrayList<String>> lists = thirdItems.get(first);
		return lists == null || second >= lists.size() ? null : lists.get(second);
	}

	private void refreshWheels() {
		if (firstWheel == null) {
			return;
		}
		Wheels.setValues(firstWheel, firstItems, first);
		Wheels.setValues(secondWheel, secondList(), second);
		Wheels.setValues(thirdWheel, thirdList(), third);
	}

	private static int indexOf(List<String> items, String value) {
		int index = items == null ? -1 : items.indexOf(value);
		return Math.max(index, 0);
	}

	private static String valueAt(List<String> items, int index) {
		return items == null || items.isEmpty() ? "" : items.get(index);
	}

	private static int indexIn(List<String> items, int index) {
		return items == null || items.isEmpty() ? -1 : index;
	}
}
