/*
 * Centered edit dialog that shows itself from the constructor and pre-fills its text box with the
 * given content. On sure it reports the edited text together with whether it differs from the
 * original. Cancel only closes it. Either way, DismissHandler restores the dimmed activity to full
 * opacity.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.util.StringUtils;

public class UpdatePopup extends PopupWindow {

	private Activity activity;
	private View contentView;

	private Button cancelButton;
	private Button sureButton;
	private EditText contentEdit;
	private TextView titleText;

	private UpdateListener listener;
	private String originalContent;

	public UpdatePopup(Activity activity, View anchorView, String title,
			String originalContent) {
		this.activity = activity;
		this.originalContent = originalContent;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_window_update, null);

		findViews();

		titleText.setText(title);

		bindListeners();

		// Only non-empty content is filled in. The cursor goes after the last character, and the
		// box switches to single-line text with word capitalisation. With empty content, the
		// layout's own input type stays.
		if (!StringUtils.isEmpty(originalContent)) {
			contentEdit.setText(originalContent);
			contentEdit.setSelection(originalContent.length());
			contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Animbottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOutsideTouchable(true);
		// Centered in the anchor's window rather than pinned to the bottom.
		showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		update();

		setBackgroundAlpha(0.5f);
		this.setOnDismissListener(new DismissHandler());
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.equals treats two nulls as equal. A null original compared with the
				// box text, which is never null, gives changed=true, even for an empty box. For
				// example, original "abc" with text "abc" gives false, and "abcd" gives true.
				String newContent = contentEdit.getText().toString();
				if (TextUtils.equals(originalContent, newContent)) {
					if (listener != null)
						listener.onUpdate(newContent, false);
				} else if (listener != null)
					listener.onUpdate(newContent, true);
				// Runs after the callback, and also when no listener is set.
				dismiss();
			}
		});
	}

	private void findViews() {
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		sureButton = (Button) contentView.findViewById(R.id.sure_btn);
		contentEdit = (EditText) contentView.findViewById(R.id.content_edt);
		titleText = (TextView) contentView.findViewById(R.id.title_tv);
	}

	public void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public interface UpdateListener {
		public void onUpdate(String content, boolean changed);
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	class DismissHandler implements OnDismissListener {

		@Override
		public void onDismiss() {
			setBackgroundAlpha(1.0f);
		}

	}
}
