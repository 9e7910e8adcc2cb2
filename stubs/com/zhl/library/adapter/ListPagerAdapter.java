/*
 * Stand-in for the private com.zhl.library adapter package, which no registry serves:
 * a PagerAdapter with one page per item, inflated from a layout and filled by convert
 * through a ViewHolder (the CommonAdapter protocol for ViewPagers).
 */
package com.zhl.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListPagerAdapter<T> extends PagerAdapter {

	protected Context context;

	/** The shown items; may be replaced from outside, then notifyDataSetChanged() or setAdapter. May be null. */
	public List<T> items;

	protected int layoutId;

	public ListPagerAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.items = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewHolder holder = ViewHolder.get(context, null, container, layoutId);
		convert(holder, items.get(position), position);
		View page = holder.getConvertView();
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Pages are rebuilt after notifyDataSetChanged, since the items may have changed. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
