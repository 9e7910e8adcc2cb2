/*
 * AppCompat base activity with the same loading/error overlay as the other base classes, plus
 * keyboard dismissal on outside taps. setMainView inserts a FrameLayout in the content view's
 * place, adds the inflated fragment_progress layout over it and shows progress. showContent and
 * showError then switch between the tagged content view, the spinner and the error text. Every
 * touch passes through dispatchTouchEvent, which hides the soft keyboard on ACTION_DOWN outside
 * the focused view before normal dispatch.
 */
package com.renranor.asforum.base;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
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

/**
 * activity基类
 * 
 *
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    protected LayoutInflater inflater;

	// progress view
	protected View progressView;
	protected LinearLayout progressContainer;
	protected RelativeLayout contentContainer;
	protected View refreshLayout;
	protected TextView emptyView;

    private void attachProgressView(View contentView) {
        // Runs once; a set progressView marks the content as already wrapped.
        if(progressView == null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();

            ViewParent viewParent = contentView.getParent();
            FrameLayout parent = new FrameLayout(this);

            // Assumes the content view is attached to a ViewGroup; a detached view has no parent
            // to insert into.
            ViewGroup preParent = (ViewGroup) viewParent;
            int index = preParent.indexOfChild(contentView);
            preParent.removeView(contentView);
            preParent.addView(parent, index, params);
            parent.addView(contentView);

            // If inflater is still null the frame holds only the content, which stays visible, and
            // the overlay fields remain null.
            if (inflater != null) {
                progressView = inflater.inflate(R.layout.fragment_progress, null);
                progressContainer = (LinearLayout) progressView.findViewById(R.id.progress_container);
                contentContainer = (RelativeLayout) progressView.findViewById(R.id.content_container);
                emptyView = (TextView) progressView.findViewById(R.id.progress_empty);
                refreshLayout = progressView.findViewById(R.id.refresh_llayout);
                parent.addView(progressView);
                // Stores the content view on the progress container for showContent and
                // showError.
                progressContainer.setTag(contentView);
                contentView.setVisibility(View.GONE);
            }
            // Requests a redraw of the old parent after its child was swapped for the frame.
            preParent.invalidate();
        }
    }

    // Call after inflater is set. The refresh layout's click resets the state through showProgress
    // before it calls onRefresh.
    protected void setMainView(View activity_contain) {
        if (null != activity_contain) {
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
        } else{
            Log.i("INFO", "maincontain is null");
        }
    }

	/**
	 * 网络加载出现错误
	 */
	protected void showError(String errorInfo) {
			// The error state hides both the spinner and the original content, then shows
			// errorInfo in the empty view.
			if (progressContainer != null) {
				progressContainer.setVisibility(View.GONE);
				((View)progressContainer.getTag()).setVisibility(View.GONE);
			}
			if (contentContainer != null) {
				contentContainer.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(errorInfo);
			}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture checks the keyboard; moves and ups pass straight
		// through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		       // 获得当前得到焦点的View  
		       View v = getCurrentFocus();  
		       if (KeyboardHelper.isTouchOutside(v, event))  
		       {  
		           // 收起键盘  
		    	   KeyboardHelper.hideViewKeyboard(v);  
		       }  
           
			}  
			// The event is always forwarded, so hiding the keyboard never consumes the touch.
			return super.dispatchTouchEvent(event);  
	}

	/**
	 * 显示原内容视图，隐藏进度布局
	 */
	protected void showContent() {
		// Restores the content view taken from the tag and hides the spinner; contentContainer
		// stays GONE.
		if (progressContainer != null) {
			((View)progressContainer.getTag()).setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
		if (contentContainer != null)
			contentContainer.setVisibility(View.GONE);
	}

    /**
     * 显示进度布局，隐藏内容布局和空视图
     */
    protected void showProgress() {
        if(progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if(contentContainer != null)
            contentContainer.setVisibility(View.GONE);
        if(emptyView != null)
            emptyView.setVisibility(View.GONE);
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
