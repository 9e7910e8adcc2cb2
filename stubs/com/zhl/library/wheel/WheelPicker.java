/*
 * Stand-in for the private com.zhl.library wheel package, which no registry serves:
 * what the pickers share, a bottom popup with a header above the wheels. Subclasses may supply
 * their own header through createHeaderView and call dismissView, confirm and cancel from it.
 */
package com.zhl.library.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class WheelPicker {

	protected Activity context;

	PopupWindow popup;

	WheelPicker(Activity context) {
		this.context = context;
	}

	/** The bar above the wheels; by default "取消" (dismiss, cancel) and "确定" (dismiss, confirm). */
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

	/** Reports the current selection to the listener. */
	protected abstract void confirm();

	/** Called when the picker is closed without choosing; nothing is reported. */
	protected void cancel() {
	}
}
