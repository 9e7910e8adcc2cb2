/*
 * Renders each MyGoodsBean with its title, time and price, and fills a nested NoScrollGridView
 * with a new ChildImageAdapter over its child list, using item_childshopmall_image cells. That
 * grid is made non-clickable, unpressed and disabled on every bind.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.MyGoodsBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class ShopItemAdapter extends CommonAdapter<MyGoodsBean> 
{	
	/**
	 * Constructor context, kept for building the nested ChildImageAdapter on each bind.
	 */
	private Context context2;

	public ShopItemAdapter(Context context, List<MyGoodsBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);

		context2 = context;
	}

	@Override
	public void convert(ViewHolder holder, MyGoodsBean item, int position) 
	{
		holder.bindData(R.id.title, item.getTitle());

		holder.bindData(R.id.time, item.getTime());

		holder.bindData(R.id.price, item.getPrice());

		((NoScrollGridView) holder.findView(R.id.gridView)).setAdapter(new ChildImageAdapter(context2, item.getChildList(),
				R.layout.item_childshopmall_image));
		
		((NoScrollGridView) holder.findView(R.id.gridView)).setClickable(false);
		((NoScrollGridView) holder.findView(R.id.gridView)).setPressed(false);
		((NoScrollGridView) holder.findView(R.id.gridView)).setEnabled(false);
	}
}
