/*
 * A plain BaseAdapter that lists strings. Each row is inflated from layoutRes, and its item_name
 * TextView gets the string at that position. A ViewHolder stored as the view's tag spares recycled
 * rows the findViewById lookup.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renranor.asforum.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter 
{
	protected Context context;
	protected LayoutInflater inflater;
	public List<String> items;
	protected int layoutRes;

	public StringListAdapter(Context context, List<String> list, int _layoutRes) 
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		items = list;
		layoutRes = _layoutRes;
	}

	public String getItemString(int position) 
	{
		return items.get(position);
	}

	public int getCount() 
	{
		// A null list counts as empty instead of failing.
		return (items == null) ? 0 : items.size();
	}

	public Object getItem(int position) 
	{
		return getItemString(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	// 每次将要显示改item时调用
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			// Inflating with a null parent drops the layout params declared on the row's root
			// element.
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// 将每条的数据放进去
		holder.textView.setText(getItemString(position));
		
		return convertView;
	}

	// ViewHolder
	class ViewHolder 
	{
		TextView textView;

		// 每个控件
		public ViewHolder(View convertView) 
		{
			// The layout given as layoutRes must contain an item_name TextView, or getView fails
			// when it sets the text.
			textView = (TextView) convertView.findViewById(R.id.item_name);
		}
	}

}
