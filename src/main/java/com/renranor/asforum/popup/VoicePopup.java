/*
 * Bottom popup holding only the hold-to-record voice button. It dims the activity while open and
 * closes itself on record states 1 and 2. When state 2 arrives, the file name read from the button
 * is passed to the VoiceListener.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renranor.asforum.R;
import com.renranor.asforum.forum.voice.RecordVoiceBtnController;

public class VoicePopup extends PopupWindow {

	public RecordVoiceBtnController voiceButton;
  
	private View contentView;
	private Activity activity;
  
	private VoiceListener listener;

	public VoicePopup(Activity activity, View anchorView) {
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.centre_state_sounder, null);
		
		findViews();
		bindListener();
		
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

		setBackgroundAlpha(0.5f);
		this.setOnDismissListener(new DismissHandler());
	}

	private void findViews() {
		voiceButton = (RecordVoiceBtnController) contentView
				.findViewById(R.id.sounder_btn);
	}

	private void bindListener() {
		voiceButton.setRecordListener(new RecordVoiceBtnController.RecordListener() {
			@Override
			public void onRecordStateChanged(int state) {
				// State 1 only closes the popup. State 2 also passes the recorded file name to the
				// listener, if one is set. Any other state value is ignored.
				switch (state) {
				case 1:
					dismiss();
					break;
				case 2:
					// Dismissing first lets DismissHandler restore the activity's opacity before
					// the listener runs.
					dismiss();
					String fileName = voiceButton.getFileName();
					if (listener != null) {
						listener.onRecordEnd(fileName);
					}
					break;
				}

			}
		});
	}

	public void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	class DismissHandler implements OnDismissListener {

		@Override
		public void onDismiss() {
			setBackgroundAlpha(1.0f);
		}

	}
	
	public interface VoiceListener {

		public void onRecordEnd(String voiceFileName);
	}

 	/**
 	 * Can be set after construction, because the listener is read only when state 2 arrives.
 	 */
 	public void setListener(VoiceListener listener) {
		this.listener = listener;
	}

}
