/*
 * Popup dialog with a title, a text field and cancel and confirm buttons, shown centered over a
 * given view as soon as it is constructed. While open it dims the host activity's window, and a
 * dismiss listener restores full opacity on any way of closing. Confirm reports the current text,
 * and whether it differs from the initial text, to an optional listener and then closes.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.util.StringUtils;

/**
 * 带输入框的自定义弹出窗口
 *
 */
public class EditPopupWindow extends PopupWindow {

    private EditText contentEdit;
    private Button cancelButton, sureButton;
    private View contentView;
    private TextView titleView;
    private Activity activity;
    /**
     * Kept so that confirm can decide whether the user changed the text.
     */
    private String initialText;

    /**
     * Read at click time, so it can be set after the constructor has already shown the popup.
     */
    private OnConfirmListener confirmListener;

    /**
     *
     * @param activity activity
     * @param parent   用于显示弹窗的视图
     * @param title    对话框title
     * @param text     初始化输入框的内容
     */
    public EditPopupWindow(final Activity activity,
                           final View parent,
                           String title, String text) {
        super();
        this.activity = activity;
        this.initialText = text;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the popup window, not a view hierarchy, owns the view.
        contentView = inflater.inflate(R.layout.pop_window_update, null);
        findViews();
        titleView.setText(title);

        bindClickListeners();
        // Puts the cursor at the end of the prefilled text; a null or empty text leaves the field
        // blank.
        if (!StringUtils.isEmpty(text)) {
            contentEdit.setText(text);
            contentEdit.setSelection(text.length());
        }

        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.Animbottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Resizing lets the keyboard push the popup up instead of covering the text field.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Together with focusable and the non-null background, lets a touch outside close the
        // popup, which also passes through AlphaResetListener.
        this.setOutsideTouchable(true);
        //将popwindow显示在activity中央
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
        // 弹出时调暗activity背景，关闭后恢复
        this.setWindowAlpha(0.5f);
        // Setting this after showing is enough, because it only runs on dismiss.
        this.setOnDismissListener(new AlphaResetListener());
    }

    private void bindClickListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentEdit.getText().toString();
                // TextUtils.equals is null-safe: with a null initial text and an empty field the
                // two values differ, so isModified is true.
                if (TextUtils.equals(initialText, content)) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(content, false);
                    }
                } else {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(content, true);
                    }
                }
                // The popup closes even when no listener is set.
                dismiss();
            }
        });
    }

    // 初始化控件
    private void findViews() {
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        sureButton = (Button) contentView.findViewById(R.id.sure_btn);
        contentEdit = (EditText) contentView.findViewById(R.id.content_edt);
        titleView = (TextView) contentView.findViewById(R.id.title_tv);
    }

    /**
     * 设置添加屏幕的背景透明度 *
     *
     * @param bgAlpha 背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5 dims it behind the popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置确认按钮监听器
     */
    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        /**
         * isModified is false only when the text equals the initial text.
         */
        void onConfirm(String str, boolean isModified);
    }

    class AlphaResetListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }

    }

}
