/*
 * Base Activity that lays a loading/error overlay over a subclass's content view. setMainView
 * wraps the content view in a new FrameLayout placed where it stood, stacks the inflated
 * fragment_progress layout on top, hides the content and shows the spinner. Subclasses then call
 * showContent or showError when loading ends. They also implement onRefresh, which a tap on the
 * refresh layout triggers after resetting to progress. The content view is carried as the progress
 * container's tag so the show methods can reach it.
 */
package com.renranor.asforum.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranor.asforum.R;

/**
 * Activity基类
 * 
 *
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public abstract class BaseActivity extends Activity {

    protected LayoutInflater inflater;

	// progress view
	protected View progressView;
	protected LinearLayout progressContainer;
	protected RelativeLayout contentContainer;
	protected View refreshLayout;
	protected TextView emptyView;
	protected boolean ready = false;

    private void attachProgressView(View contentView) {
        // Guards against wrapping twice: once progressView exists, further calls change nothing.
        if(progressView == null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();

            ViewParent viewParent = contentView.getParent();
            FrameLayout parent = new FrameLayout(this);

            // The content view must already sit in a ViewGroup parent; the cast and indexOfChild
            // rely on it.
            ViewGroup preParent = (ViewGroup) viewParent;
            int index = preParent.indexOfChild(contentView);
            preParent.removeView(contentView);
            // The frame takes the content's old index and layout params, so the surrounding layout
            // is unchanged.
            preParent.addView(parent, index, params);
            parent.addView(contentView);

            // Without an inflater only the frame is inserted: the overlay fields stay null and the
            // show methods then do nothing.
            if (this.inflater != null) {
                progressView = inflater.inflate(R.layout.fragment_progress, null);
                progressContainer = (LinearLayout) progressView.findViewById(R.id.progress_container);
                contentContainer = (RelativeLayout) progressView.findViewById(R.id.content_container);
                emptyView = (TextView) progressView.findViewById(R.id.progress_empty);
                refreshLayout = (View) progressView.findViewById(R.id.refresh_llayout);
                parent.addView(progressView);
                // The tag keeps the content view so showContent and showError can toggle it
                // later.
                progressContainer.setTag(contentView);
                contentView.setVisibility(View.GONE);
            }
            preParent.invalidate();
        }
    }

    /**
     * 显示进度布局，隐藏内容布局和空视图
     */
    protected void showProgress() {
        // Every show method null-checks its fields, so calling one before setMainView has no
        // effect.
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


    // Subclasses must set inflater before calling this. A tap on the refresh layout runs
    // showProgress first, then onRefresh.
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
        } else
            Log.i("INFO", "maincontain is null");
    }

	/**
	 * 网络加载出现错误
	 */
	protected void showError(String errorInfo) {
			// Hides the spinner and the tagged content view, leaving only the error text visible.
			if (progressContainer != null) {
				progressContainer.setVisibility(View.GONE);
				((View)progressContainer.getTag()).setVisibility(View.GONE);
			}
			if (contentContainer != null)
				contentContainer.setVisibility(View.GONE);
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(errorInfo);
			}
	}

	/**
	 * 显示原内容视图，隐藏进度布局
	 */
	protected void showContent() {
		// contentContainer is set GONE here as in the progress and error states, so only the
		// tagged view and the spinner change.
		if (progressContainer != null) {
			((View)progressContainer.getTag()).setVisibility(View.VISIBLE);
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
