/*
 * Fragment version of the loading/error overlay. onAttach keeps the host Activity, which
 * attachProgressView needs to build the wrapping FrameLayout, so setMainView must run after attach
 * and after inflater is set. setMainView wraps the content view, overlays the fragment_progress
 * layout and shows progress. showContent and showError later toggle between content, spinner and
 * error text, and a refresh tap shows progress and then calls onRefresh.
 */
package com.renranor.asforum.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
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

public abstract class BaseFragment extends Fragment{
	protected LayoutInflater inflater;

	protected View progressView;
	protected LinearLayout progressContainer;
	protected RelativeLayout contentContainer;
	protected View refreshLayout;           //可能为空
	protected TextView emptyView;

	protected boolean ready;
	protected Activity activity;

    @SuppressLint("InflateParams")
    private void attachProgressView(View contentView) {
        // Only the first call wraps the content; later calls are ignored because progressView is
        // already set.
        if(null == progressView) {
            Log.i("INFO", "setProgress");
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            ViewParent viewParent = contentView.getParent();
            // Uses the activity saved in onAttach; before attach it is null.
            FrameLayout parent = new FrameLayout(activity);
            // The content view needs a ViewGroup parent so the frame can take over its slot.
            ViewGroup preParent = (ViewGroup) viewParent;
            int index = preParent.indexOfChild(contentView);
            preParent.removeView(contentView);
            preParent.addView(parent, index, params);
            parent.addView(contentView);

            // With no inflater the overlay is never created, so the fields stay null and the show
            // methods become no-ops.
            if (this.inflater != null) {
                progressView = inflater.inflate(R.layout.fragment_progress, null);
                progressContainer = (LinearLayout) progressView.findViewById(R.id.progress_container);
                contentContainer = (RelativeLayout) progressView.findViewById(R.id.content_container);
                emptyView = (TextView) progressView.findViewById(R.id.progress_empty);
                refreshLayout = progressView.findViewById(R.id.refresh_llayout);

                parent.addView(progressView);
                // The content view is kept in the tag so showContent can make it visible again.
                progressContainer.setTag(contentView);
                // Content starts hidden; only showContent makes it visible again.
                contentView.setVisibility(View.GONE);
            }
            preParent.invalidate();
        }
    }

    /**
     * 显示进度布局，隐藏内容布局和空视图
     */
    protected void showProgress() {
        // Each show method checks its fields, so calling it before setMainView has no effect.
        if(progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if(contentContainer != null)
            contentContainer.setVisibility(View.GONE);
        if(emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

	protected void setMainView(View activity_contain) {
		if (null != activity_contain){
            attachProgressView(activity_contain);
			showProgress();
			// refreshLayout may be null, in which case no retry click is registered.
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
	 * 当网络加载出错时调用
	 */
	protected void showError(String errorInfo) {
		// Also hides the tagged content view so only the error text is shown.
		if (progressContainer != null) {
			((View)progressContainer.getTag()).setVisibility(View.GONE);
			progressContainer.setVisibility(View.GONE);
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
		// Brings back the tagged content view and hides the spinner; contentContainer is hidden in
		// every state.
		if (progressContainer != null) {
			((View)progressContainer.getTag()).setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
		if (contentContainer != null)
			contentContainer.setVisibility(View.GONE);
	}

	//fragment加载数据的方法
	abstract protected void onRefresh();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for attachProgressView, which needs a Context to create the FrameLayout.
        this.activity = activity;
    }
}
