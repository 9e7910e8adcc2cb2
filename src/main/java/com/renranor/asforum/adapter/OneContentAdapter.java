/*
 * Shows each TwoFieldBean as a pair of texts, with its first value in the one view and its second
 * in the onecontent view, inside rows that CommonAdapter inflates from the supplied layout.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.TwoFieldBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class OneContentAdapter extends CommonAdapter<TwoFieldBean> 
{
	public OneContentAdapter(Context context, List<TwoFieldBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	@Override
	public void convert(ViewHolder holder, TwoFieldBean item, int position) 
	{
		holder.bindData(R.id.one, item.getFirstValue());
		holder.bindData(R.id.onecontent, item.getSecondValue());
	}
}
