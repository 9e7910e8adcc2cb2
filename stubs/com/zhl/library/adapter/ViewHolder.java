/*
 * Stand-in for the private com.zhl.library adapter package, which no registry serves:
 * the row/page view cache handed to CommonAdapter.convert and ListPagerAdapter.convert.
 */
package com.zhl.library.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	private final View convertView;

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	/** Reuses the holder kept in the tag of a recycled row, or inflates the layout afresh. */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	/** The view with that id in the row, looked up once and cached. */
	public View findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	/** Sets the text of the TextView with that id. */
	public ViewHolder bindData(int viewId, String text) {
		((TextView) findView(viewId)).setText(text);
		return this;
	}

	/** Sets the drawable resource of the ImageView with that id. */
	public ViewHolder bindData(int viewId, int resId) {
		((ImageView) findView(viewId)).setImageResource(resId);
		return this;
	}
}
