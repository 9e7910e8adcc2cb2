/*
 * Binds each QuestionRecordBean's title field to the question view and its content field to the
 * content view, in a row that CommonAdapter inflates from the layout passed to the constructor.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.QuestionRecordBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class QuestionAdapter extends CommonAdapter<QuestionRecordBean> 
{
	public QuestionAdapter(Context context, List<QuestionRecordBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	@Override
	public void convert(ViewHolder holder, QuestionRecordBean item, int position) 
	{
		holder.bindData(R.id.question, item.title);
		holder.bindData(R.id.content, item.content);
	}
}
