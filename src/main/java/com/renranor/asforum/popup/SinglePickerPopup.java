/*
 * Adds a titled header to the single-column wheel picker from the shared library. The header's
 * sure and cancel buttons close the picker view and then run the inherited confirm or cancel step.
 * The header layout and wiring match CascadePickerPopup.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.wheel.SingleWheelPicker;

public class SinglePickerPopup extends SingleWheelPicker {

	private String title;

	public SinglePickerPopup(Activity context, String[] items, String title) {
		super(context, items);
		// Kept for createHeaderView, which sets it on the header's title view.
		this.title = title;
	}

	@Override
	protected View createHeaderView() {
		View header = LayoutInflater.from(context).inflate(R.layout.picker_header, null);
		TextView titleTv = (TextView) header.findViewById(R.id.title);
		titleTv.setText(title);
		Button sureBtn = (Button) header.findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissView();
				confirm();
			}
		});
		Button cancelBtn = (Button) header.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissView();
				cancel();
			}
		});
		return header;
	}
}
