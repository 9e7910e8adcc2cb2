package com.renranor.asforum.emoji;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

/**
 * Pauses the context's Glide loads while a list flings and resumes them once it slows down or
 * stops, so pictures are only fetched for rows that stay on screen.
 */
public class GlideScrollListener implements AbsListView.OnScrollListener {
	private Context context;

	public GlideScrollListener(Context context) {
		this.context = context;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			Glide.with(context).pauseRequests();
		} else {
			Glide.with(context).resumeRequests();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
