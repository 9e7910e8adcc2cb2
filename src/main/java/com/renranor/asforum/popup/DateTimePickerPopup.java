/*
 * Bottom sheet for choosing a date, a time, or both; it shows itself from the constructor and dims
 * the activity until dismissed. The pickers are seeded from initialDateTime or from the current
 * moment. Every change to either picker rebuilds selectedDateTime as a yyyyMMddHHmmss string, and
 * the sure button passes that string to the ConfirmListener. The NumberPicker wheels inside the
 * platform pickers are resized so that the visible columns share the screen width.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renranor.asforum.R;
import com.zhl.library.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerPopup extends PopupWindow implements
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private TimePicker timePicker;
	private DatePicker datePicker;
	private Button cancelButton;
	private Button sureButton;
	private TextView titleView;

	private ConfirmListener confirmListener;

	private boolean showDate;
	private boolean showTime;

	private View contentView;
	private Activity activity;

	private String initialDateTime;
	private String selectedDateTime;

	private int itemWidth;

	public DateTimePickerPopup(Activity activity, View anchorView,
			boolean showDate, boolean showTime) {
		this.activity = activity;
		this.showDate = showDate;
		this.showTime = showTime;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_datetimepick, null);

		// Each wheel's width is the screen width minus a fixed dp allowance, split evenly. That
		// gives five columns with both pickers, three for date only, and two otherwise, including
		// when neither picker is shown. If dip2px turns 100 dp into 300 px, a 1080 px screen gives
		// (1080 - 300) / 5 = 156 px per wheel.
		int screenWidth = activity.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();

		if (showDate && showTime) {
			itemWidth = (screenWidth - DensityUtil.dip2px(activity,
					100.0F)) / 5;
		} else if (showDate)
			itemWidth = (screenWidth - DensityUtil.dip2px(activity,
					40.0F)) / 3;
		else
			itemWidth = (screenWidth - DensityUtil.dip2px(activity,
					30.0F)) / 2;

		// Order matters: initPickers reads itemWidth and the picker fields, so both must be
		// assigned before it runs.
		findViews();
		bindButtons();
		initPickers();

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Animbottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOutsideTouchable(true);
		// The popup is already visible when the constructor returns, so setConfirmListener comes
		// afterwards. The listener is read only when sure is pressed.
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		update();

		// Dims the whole activity window to half opacity. DismissHandler restores full opacity
		// however the popup closes: a button, an outside tap or the back key.
		setBackgroundAlpha(0.5f);
		this.setOnDismissListener(new DismissHandler());
	}

	class ButtonClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:
				dismiss();
				break;
			case R.id.sure_btn:
				// Reports selectedDateTime as last built by initDateTime or onDateChanged. The
				// popup closes whether or not a listener is set.
				if (confirmListener != null)
					confirmListener.onConfirm(selectedDateTime);
				dismiss();
				break;

			default:
				break;
			}

		}
	}

	class DismissHandler implements OnDismissListener {

		@Override
		public void onDismiss() {
			setBackgroundAlpha(1.0f);
		}

	}

	// Reads year, month, day, hour and minute from a "yyyyMMddHHmm..." string
	private Calendar parseDateTime(String dateTimeStr) {
		Calendar cal = Calendar.getInstance();

		// The input needs at least 12 characters: a shorter string throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. Characters
		// after the minutes are ignored, so the Calendar keeps the current clock's seconds and
		// milliseconds.
		String yearStr = dateTimeStr.substring(0, 4);
		String monthStr = dateTimeStr.substring(4, 6);
		String dayStr = dateTimeStr.substring(6, 8);
		String hourStr = dateTimeStr.substring(8, 10);
		String minStr = dateTimeStr.substring(10, 12);

		// Calendar months are zero-based, so "03" becomes 2.
		cal.set(Integer.valueOf(yearStr.trim()),
				Integer.valueOf(monthStr.trim()) - 1,
				Integer.valueOf(dayStr.trim()),
				Integer.valueOf(hourStr.trim()),
				Integer.valueOf(minStr.trim()));

		return cal;
	}

	/**
	 * Walks the children, collecting direct NumberPickers. When a nested LinearLayout yields a
	 * non-empty list, that list is returned at once, and pickers collected earlier at this level
	 * are dropped. A null group yields an empty list.
	 */
	private List<NumberPicker> findNumberPickers(ViewGroup pickerGroup) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();

		if (pickerGroup == null)
			return pickers;

		for (int j = 0; j < pickerGroup.getChildCount(); j++) {
			View child = pickerGroup.getChildAt(j);
			if (child instanceof NumberPicker)
				pickers.add((NumberPicker) child);
			else if (child instanceof LinearLayout) {
				List<NumberPicker> childPickers = findNumberPickers((ViewGroup) child);
				if (childPickers.size() > 0)
					return childPickers;
			}
		}
		return pickers;
	}

	private void initPickers() {
		applyPickerWidths(datePicker);
		applyPickerWidths(timePicker);

		// Seeding runs before the time listener is attached. datePicker.init attaches the date
		// listener itself.
		initDateTime(datePicker, timePicker);

		// 24-hour mode keeps getCurrentHour in the range 0–23, matching HOUR_OF_DAY and the HH
		// pattern.
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		datePicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
		timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
	}

	private void applyPickerWidths(FrameLayout pickerGroup) {
		List<NumberPicker> pickers = findNumberPickers(pickerGroup);
		for (NumberPicker picker : pickers)
			applyPickerLayout(picker);
	}

	private void applyPickerLayout(NumberPicker picker) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so these margins do not scale with density.
		params.setMargins(10, 0, 10, 0);
		picker.setLayoutParams(params);
	}

	private void bindButtons() {
		cancelButton.setOnClickListener(new ButtonClickHandler());
		sureButton.setOnClickListener(new ButtonClickHandler());
	}

	private void findViews() {
		titleView = (TextView) contentView.findViewById(R.id.title_tv);
		datePicker = (DatePicker) contentView.findViewById(R.id.datepicker);
		timePicker = (TimePicker) contentView.findViewById(R.id.timepicker);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		sureButton = (Button) contentView.findViewById(R.id.sure_btn);
	}

	public void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public void initDateTime(final DatePicker datePicker,
			TimePicker timePicker) {
		// A non-empty initialDateTime is parsed, and in that branch selectedDateTime is left
		// unchanged. Otherwise the current moment seeds the pickers and is formatted into both
		// strings, so confirming without moving a wheel still reports a value.
		Calendar c = Calendar.getInstance();

		if (initialDateTime != null && !"".equals(initialDateTime))
			c = parseDateTime(initialDateTime);
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			initialDateTime = sdf.format(c.getTime());
			selectedDateTime = initialDateTime;
		}

		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	public interface ConfirmListener {
		public void onConfirm(String dateTime);
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
		// Passes placeholder arguments, because onDateChanged ignores its parameters and reads
		// both pickers directly.
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		// Rebuilds the value from both pickers each time, so a date change keeps the chosen time
		// and a time change keeps the chosen date. Seconds come from the current clock, because
		// set() leaves them untouched.
		Calendar cal = Calendar.getInstance();
		cal.set(this.datePicker.getYear(), this.datePicker.getMonth(),
				this.datePicker.getDayOfMonth(),
				this.timePicker.getCurrentHour(),
				this.timePicker.getCurrentMinute());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		selectedDateTime = sdf.format(cal.getTime());
	}
}
