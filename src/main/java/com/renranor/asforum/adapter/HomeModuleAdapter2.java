/*
 * Binds home-page grid cells: every item gets its title, then the entity's modle value picks the
 * rest. FORUM and MANAGER cells show the topic count and a URL image, and FORUM also shows a hot
 * marker. MORE uses a local image resource and hides the count and marker, while CHECK sizes a
 * background image before loading it. Any other modle value gets only its title.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.HomeModuleEntity.HomeModle;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DensityUtil;

import java.util.List;

/**
 * 主页板块gridview列表
 *
 */
public class HomeModuleAdapter2 extends CommonAdapter<HomeModuleEntity>{

	public HomeModuleAdapter2(Context context, List<HomeModuleEntity> datas,
							  int layoutId) {
		super(context, datas, layoutId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder holder, HomeModuleEntity data, int index) {
		holder.bindData(R.id.item_title, data.title);
		
		if(data.modle == HomeModle.FORUM){
			holder.bindData(R.id.item_num, data.topiccount);
			
			ImageLoader.getInstance(context).load(data.imgUrl, ((ImageView)holder.findView(R.id.item_img)));

			// Only the exact string "Y" counts as hot; any other value makes the marker INVISIBLE,
			// so it still takes its space in the cell.
			boolean isHot=data.isHot.equals("Y")?true:false;
			if(isHot)
				holder.findView(R.id.item_hot).setVisibility(View.VISIBLE);
			else
				holder.findView(R.id.item_hot).setVisibility(View.INVISIBLE);
			
		}else if(data.modle == HomeModle.MORE){
			holder.bindData(R.id.item_num, data.topiccount);
			((ImageView)holder.findView(R.id.item_img)).setImageResource(data.imgRes);

			// The count bound just above is hidden here, and GONE removes these views from layout,
			// unlike the INVISIBLE used for forums.
			holder.findView(R.id.item_hot).setVisibility(View.GONE);
			holder.findView(R.id.item_num).setVisibility(View.GONE);
			holder.findView(R.id.item_hot).setVisibility(View.GONE);

		}else if(data.modle == HomeModle.CHECK){
			holder.bindData(R.id.item_title, data.title);
			ViewGroup.LayoutParams params = ((ImageView) holder.findView(R.id.backgroud_img)).getLayoutParams();
			// Requires the adapter's context to be an Activity, or this cast fails.
			int width = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// Height is 13/37 of half the screen width less 10dp; e.g. a width of 1080px with 10dp
			// as 30px gives (1050 * 13 / 37) / 2 ≈ 184px.
			params.height =(int)((width - DensityUtil.dp2px(context, 10.0F)) * 13.0 / 37.0 / 2.0);
			((ImageView) holder.findView(R.id.backgroud_img)).setLayoutParams(params);
			ImageLoader.getInstance(context).load(data.imgUrl, ((ImageView)holder.findView(R.id.backgroud_img)));
			
		}else if(data.modle == HomeModle.MANAGER)
		{
			holder.bindData(R.id.item_num, data.topiccount);
			ImageLoader.getInstance(context).load(data.imgUrl, ((ImageView)holder.findView(R.id.item_img)));
		}
		
	}

}
