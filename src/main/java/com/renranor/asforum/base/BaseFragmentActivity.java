/*
 * FragmentActivity base class with the same overlay and keyboard handling as the AppCompat base.
 * setMainView replaces the content view in its parent with a FrameLayout holding the content plus
 * the inflated fragment_progress layout. It then shows the spinner and wires the refresh tap to
 * showProgress followed by onRefresh. Subclasses end loading with showContent or showError, and
 * dispatchTouchEvent hides the soft keyboard when a press lands outside the focused view.
 */
package com.renranor.asforum.base;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.handler.KeyboardHelper;

public abstract class BaseFragmentActivity extends FragmentActivity{
	protected LayoutInflater inflater;

	// progress view
	protected View progressView;
	protected LinearLayout progressContainer;
	protected RelativeLayout contentContainer;
	protected View refreshLayout;
	protected TextView emptyView;

    private void attachProgressView(View contentView) {
        // The null check makes wrapping happen at most once per activity.
        if(progressView == null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();

            ViewParent viewParent = contentView.getParent();
            FrameLayout parent = new FrameLayout(this);

            // The content view's parent must be a ViewGroup, or the cast and indexOfChild below
            // fail.
            ViewGroup preParent = (ViewGroup) viewParent;
			int index = preParent.indexOfChild(contentView);
			preParent.removeView(contentView);
			// Inserting at the same index with the same params lets the frame fill the content's
			// former space.
			preParent.addView(parent, index, params);
			parent.addView(contentView);

			// Skipped when inflater was never assigned; then the frame holds only the visible
			// content and every overlay field stays null.
			if (this.inflater != null) {
				progressView = inflater.inflate(R.layout.fragment_progress, null);
				progressContainer = (LinearLayout) progressView.findViewById(R.id.progress_container);
				contentContainer = (RelativeLayout) progressView.findViewById(R.id.content_container);
				emptyView = (TextView) progressView.findViewById(R.id.progress_empty);
				refreshLayout = (View) progressView.findViewById(R.id.refresh_llayout);
				parent.addView(progressView);
				// The content view is tagged here so showContent and showError can switch it.
				progressContainer.setTag(contentView);
				// Hidden until showContent runs, so only the spinner is visible at first.
				contentView.setVisibility(View.GONE);
			}
			preParent.invalidate();
		}
	}
    //显示进度布局，隐藏内容布局和空视图
    protected void showProgress() {
        if(progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        if(contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


	/**
	 * inflater must be set beforehand. The refresh click calls showProgress and then onRefresh.
	 */
	protected void setMainView(View activity_contain) {
		if (null != activity_contain){
			attachProgressView(activity_contain);
            showProgress();
            if(null != refreshLayout) {
                refreshLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress();
						onRefresh();
					}
				});
            }
        }
        else
            Log.i("INFO", "maincontain is null");
	}

	/**
	 * 网络加载出现错误
	 */
	protected void showError(String errorInfo) {
			// Both the spinner and the tagged content view are hidden, leaving errorInfo in the
			// empty view.
			if (progressContainer != null) {
				progressContainer.setVisibility(View.GONE);
				((View) progressContainer.getTag()).setVisibility(View.GONE);
			}
			if (contentContainer != null)
				contentContainer.setVisibility(View.GONE);
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(errorInfo);
			}
	}
@Override
public boolean dispatchTouchEvent(MotionEvent event) {
	// Only ACTION_DOWN checks focus; the rest of a gesture goes straight to the default dispatch.
	if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	       // 获得当前得到焦点的View  
	       View v = getCurrentFocus();  
	       if (KeyboardHelper.isTouchOutside(v, event))  
	       {  
	           // 收起键盘  
			   KeyboardHelper.hideViewKeyboard(v);  
	       }  
	   }  
	   // Returns the normal dispatch result, so the keyboard check never swallows the touch.
	   return super.dispatchTouchEvent(event);  
}

	/**
	 * 显示原内容视图，隐藏进度布局
	 */
	protected void showContent() {
		// Shows the tagged content view again and hides the spinner; contentContainer remains
		// GONE.
		if (progressContainer != null) {
			((View) progressContainer.getTag()).setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
		if (contentContainer != null)
			contentContainer.setVisibility(View.GONE);
	}
	/**
	 * 刷新事件，点击刷新布局时调用
	 */
	abstract protected void onRefresh();
	

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews of the generated subclasses is satisfied.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
