/*
 * Wraps an AlertDialog that shows a message with confirm and cancel buttons. Each button cancels
 * the dialog and then calls the matching HintListener method, if one is set. showMessage shows the
 * dialog first, then fills its window with the dialog_hint layout at 250 by 150 dp. The
 * constructor needs an Activity as context.
 */
package com.renranor.asforum.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.util.DisplayUtils;

import org.androidannotations.annotations.EBean;

@EBean
public class HintDialog {
	private AlertDialog dialog;
	private Activity activity;
	private HintListener listener;
	
	public HintDialog(Context context){
		// A non-Activity context throws ClassCastException here. The activity is used for the dp
		// conversion.
		this.activity = (Activity) context;
		this.dialog = new AlertDialog.Builder(context).create();
		// Tapping outside cancels without calling the listener.
		this.dialog.setCanceledOnTouchOutside(true);
	}
	
	public void setListener(HintListener listener){
		// Read at click time, so it can be set before or after showMessage.
		this.listener = listener;
	}
	
	public interface HintListener {
		public void onConfirm();
		public void onCancel();
	}
	
	public void showMessage(String string){
		this.dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_hint);
		window.setLayout((DisplayUtils.dpToPx(activity, 250f)), (DisplayUtils.dpToPx(activity, 150f)));
		TextView textView = (TextView) window.findViewById(R.id.tv_info);
		textView.setText(string);
		Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels before notifying, so the dialog is already closing when onConfirm runs.
				dialog.cancel();
				if(listener != null){
					listener.onConfirm();
				}
			}
		});
		Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order for the cancel button, ending in onCancel.
				dialog.cancel();
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	} 
}
