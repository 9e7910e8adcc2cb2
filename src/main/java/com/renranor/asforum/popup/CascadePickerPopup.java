/*
 * Extends the three-level wheel picker from the shared library with its own header. The header
 * shows the title passed to the constructor. Its sure and cancel buttons each close the picker
 * view and then run the inherited confirm or cancel step.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.wheel.OptionsWheelPicker;

import java.util.ArrayList;

public class CascadePickerPopup extends OptionsWheelPicker {

	private String title;
	
	public CascadePickerPopup(Activity context, ArrayList<String> provinces,
			ArrayList<ArrayList<String>> cities,
			ArrayList<ArrayList<ArrayList<String>>> towns, String title) {
		super(context, provinces, cities, towns);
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
				// Closes the picker view first and then runs the inherited confirm step. The
				// cancel button below uses the same order with cancel().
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
