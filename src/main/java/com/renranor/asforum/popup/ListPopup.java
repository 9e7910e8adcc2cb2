/*
 * Bottom list chooser that shows itself, with a title, from the constructor and dims the activity
 * while open. It reports either the tapped row's position or the cancel button to a
 * ListSelectListener. Items come from setItems, which builds a new StringListAdapter on each call.
 * The listener must be set before any tap, because both handlers call it directly.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.StringListAdapter;

import java.util.ArrayList;

public class ListPopup extends PopupWindow {

	private Activity activity;
	private View contentView;

	private ListView listView;
	private TextView titleText;
	private Button cancelButton;

	private ListSelectListener listener;
	private StringListAdapter adapter;

	public ListPopup(Activity activity, View anchorView, String title) {
		this.activity = activity;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_window_list, null);

		findViews();
		bindListeners();

		titleText.setText(title);

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Animbottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOutsideTouchable(true);
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		update();

		// Halves the activity window's opacity. DismissHandler sets it back to 1.0 on any
		// dismissal.
		setBackgroundAlpha(0.5f);
		this.setOnDismissListener(new DismissHandler());
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Dismissal runs before the callback, so the background is already restored when
				// the listener runs.
				dismiss();
				listener.onItemSelected(position);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Passes the cancel button view itself to the listener.
				listener.onCancel(v);
			}
		});
	}

	private void findViews() {
		listView = (ListView) contentView.findViewById(R.id.listview);
		titleText = (TextView) contentView.findViewById(R.id.title_tv);
		cancelButton = (Button) contentView
				.findViewById(R.id.item_popupwindows_cancel);
	}

	public void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public interface ListSelectListener {
		public void onItemSelected(int position);

		public void onCancel(View view);
	}

	public void setListener(ListSelectListener listener) {
		this.listener = listener;
	}

	class DismissHandler implements OnDismissListener {

		@Override
		public void onDismiss() {
			setBackgroundAlpha(1.0f);
		}

	}

	/**
	 * Replaces the adapter on each call. The position reported on selection indexes into this
	 * items list.
	 */
	public void setItems(ArrayList<String> items) {
		adapter = new StringListAdapter(activity, items, R.layout.item_popwindow_textview);
		listView.setAdapter(adapter);
	}
}
