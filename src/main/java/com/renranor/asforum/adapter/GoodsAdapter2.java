/*
 * Binds goods cards from GoodsListBean: a square-ish image sized from the screen width, content,
 * price, and either address plus view count or a settings-dependent view count, with a saved
 * marker.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.GoodsListBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.SystemSettings;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DensityUtil;

import java.util.List;

public class GoodsAdapter2 extends CommonAdapter<GoodsListBean> {

	public GoodsAdapter2(Context context, List<GoodsListBean> datas, int resource) {
		super(context, datas, resource);
	}

	@Override
	public void convert(ViewHolder holder, GoodsListBean bean, int position) {
		// 计算高度
		int height = 0;
		// Image height is half of (screen width − 5dp); at 1080px with 5dp = 15px that is
		// (1080−15)/2 = 532.5, truncated to 532. The context must be an Activity for this cast.
		int windowWidh = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
		float win = (windowWidh-DensityUtil.dip2px(context, 5.0f)) * 1.0f / 2;
		height = (int)win;
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ImageView)holder.findView(R.id.goodsimage)).getLayoutParams();
		layoutParams.height = height;
		
		ImageLoader.getInstance(context).load(bean.getGoodsImg(), ((ImageView)holder.findView(R.id.goodsimage)));
		holder.bindData(R.id.goodscontent, bean.getGoodsContent());
		holder.bindData(R.id.goodsprice, bean.getGoodsPrice());
		
		// When searchFlag is "2", layout_01 is hidden and look shows goodsLook only if setting "2"
		// is "1"; any other flag fills goodsaddress and goodslook instead.
		if ("2".equals(bean.searchFlag)) {
			holder.findView(R.id.layout_01).setVisibility(View.GONE);
			String fontStyle = SystemSettings.getSetting("2", "");
			
			if ("1".equals(fontStyle)) {
				holder.findView(R.id.look).setVisibility(View.VISIBLE);
				holder.bindData(R.id.look, bean.getGoodsLook());
			}else{
				holder.findView(R.id.look).setVisibility(View.GONE);
			}
		}else{
			holder.bindData(R.id.goodsaddress, bean.getGoodsAddress());
			holder.bindData(R.id.goodslook, bean.getGoodsLook());
		}
		
		// The saved marker follows isGoodsSave on every bind, so reused rows are always reset.
		if (bean.isGoodsSave()) {
			holder.findView(R.id.goodssave).setVisibility(View.VISIBLE);
		}else{
			holder.findView(R.id.goodssave).setVisibility(View.GONE);
		}
	}

}
