/*
 * Renders each HomeModuleEntity as a module tile. title and topiccount are bound to item_title and
 * item_num, and on every bind the image at imgUrl is loaded into item_img through the ImageLoader
 * instance obtained with the adapter's inherited context.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class HomeModuleAdapter extends CommonAdapter<HomeModuleEntity> 
{
	public HomeModuleAdapter(Context context, List<HomeModuleEntity> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	@Override
	public void convert(ViewHolder holder, HomeModuleEntity entity, int position) 
	{
		holder.bindData(R.id.item_title, entity.title);
		holder.bindData(R.id.item_num, entity.topiccount);
		
		ImageLoader.getInstance(context).load(entity.imgUrl, ((ImageView) holder.findView(R.id.item_img)));
        
	}
}
