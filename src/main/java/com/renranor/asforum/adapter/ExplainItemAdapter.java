/*
 * Binds each CategoryItemBean's item name to the content view of a row that CommonAdapter
 * inflates; ExplainListAdapter creates one of these per group to fill its nested list with
 * item_childintegralexplain rows.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CategoryItemBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class ExplainItemAdapter extends CommonAdapter<CategoryItemBean> 
{
	public ExplainItemAdapter(Context context, List<CategoryItemBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	@Override
	public void convert(ViewHolder holder, CategoryItemBean item, int position) 
	{
		holder.bindData(R.id.content, item.getItemName());
	}
}
