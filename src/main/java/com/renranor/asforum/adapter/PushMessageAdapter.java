/*
 * Renders PushMessageEntity rows. Type "1" shows the ping_newsx2x icon with the entity's title,
 * and any other type, null included, shows the xitong_newsx2x icon with the fixed title 提醒消息. Time
 * and content are bound on every row.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.PushMessageEntity;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DateUtils;

import java.util.List;

public class PushMessageAdapter extends CommonAdapter<PushMessageEntity> 
{
	public PushMessageAdapter(Context context, List<PushMessageEntity> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	@Override
	public void convert(ViewHolder holder, PushMessageEntity entity, int position) 
	{
		if ("1".equals(entity.type))
		{
			holder.bindData(R.id.newslogo, R.drawable.ping_newsx2x);
			holder.bindData(R.id.newstitle, entity.title);
		}
		else
		{
			holder.bindData(R.id.newslogo, R.drawable.xitong_newsx2x);
			holder.bindData(R.id.newstitle, "提醒消息");
		}
		
		// datetime is read with the yyyyMMddHHmmss pattern and shown as month and day in the
		// MM月dd日 pattern.
		holder.bindData(R.id.newstime, DateUtils.convertFormat(entity.datetime, "yyyyMMddHHmmss", "MM月dd日"));
		holder.bindData(R.id.newscontent, entity.content);
	}
}
