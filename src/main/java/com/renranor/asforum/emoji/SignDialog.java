/*
 * Shows points as "+" followed by the given string in a 150 by 124 dp dialog, then calls
 * dismissDialog. Here dismissDialog cancels at once, so the dialog closes straight after showing.
 * A subclass in this package, such as DelayedSignDialog, can override it to delay the close.
 */
package com.renranor.asforum.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.util.DisplayUtils;

import org.androidannotations.annotations.EBean;

@EBean
public class SignDialog {
	private AlertDialog dialog;
	private Activity activity;
	
	public SignDialog(Context context){
		// The context must be an Activity, or the cast throws.
		this.activity = (Activity) context;
		this.dialog = new AlertDialog.Builder(context).create();
		this.dialog.setCanceledOnTouchOutside(true);
	}
	
	void dismissDialog() {
		// Package-private, so it can be overridden within this package.
		this.dialog.cancel();
	}
	
	public void showSignPoints(String string){
		this.dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sign);
		window.setLayout((DisplayUtils.dpToPx(activity, 150f)), (DisplayUtils.dpToPx(activity, 124f)));
		TextView textView = (TextView) window.findViewById(R.id.tv_1);
		// For example, "10" is shown as "+10".
		textView.setText("+"+string);
		dismissDialog();
	} 
}
