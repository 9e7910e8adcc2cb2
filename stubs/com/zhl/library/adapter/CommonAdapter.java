/*
 * Stand-in for the private com.zhl.library adapter package, which no registry serves:
 * a list adapter over a public item list that inflates one row layout per item and hands
 * each row's ViewHolder to convert.
 */
package com.zhl.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;

	/** The shown items; may be replaced from outside, then notifyDataSetChanged(). May be null. */
	public List<T> items;

	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.items = datas;
		this.layoutId = layoutId;
	}

	/** Replaces the items and refreshes the list. */
	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
