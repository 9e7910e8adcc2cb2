/*
 * Renders each CategoryGroupBean as its group name above a nested NoScrollListView. A new
 * ExplainItemAdapter over the group's child list is built on every convert call, so a recycled row
 * shows the children of the group it now holds.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CategoryGroupBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollListView;

import java.util.List;

public class ExplainListAdapter extends CommonAdapter<CategoryGroupBean> 
{
	private Context context3;
	
	public ExplainListAdapter(Context context, List<CategoryGroupBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
		
		// Keeps the constructor context for building the child adapters.
		context3 = context;
	}

	@Override
	public void convert(ViewHolder holder, CategoryGroupBean item, int position) 
	{
		holder.bindData(R.id.explain, item.getGroupName());
		((NoScrollListView) holder.findView(R.id.nolistView)).setAdapter(new ExplainItemAdapter(context3, item.getChildList(),
				R.layout.item_childintegralexplain));
		
	}	
	
}
