package com.renranor.asforum.emoji;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.renranor.asforum.R;

import org.androidannotations.annotations.EBean;

/**
 * A small window with a spinning wheel and a message, shown while a request runs. A touch
 * outside or the back key cancels it unless the screen turns that off.
 */
@EBean
public class LoadingDialog {
	private Dialog dialog;
	private TextView messageView;

	public LoadingDialog(Context context) {
		this.dialog = new Dialog(context);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.dialog_loading);
		this.messageView = (TextView) dialog.findViewById(R.id.loading_tv);
	}

	public void showWithMessage(String message) {
		messageView.setText(message);
		dialog.show();
	}

	/** Closes the dialog as a cancel (the dialog's cancel listener runs). */
	public void cancelDialog() {
		dialog.cancel();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/** The search key no longer closes the dialog. */
	public void disableSearchKey() {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
	}

	public void setTouchOutsideCancelable(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}
}
