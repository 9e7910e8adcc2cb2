/*
 * Binds brand grid cells: each bind sets brandimage's height from the current screen width, loads
 * getBrandImg() into it through ImageLoader and writes getBrandName() into brandname.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.TaojingpinBrandBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DensityUtils;

import java.util.List;

public class BrandAdapter extends CommonAdapter<TaojingpinBrandBean> {//品牌适配器

    public BrandAdapter(Context context, List<TaojingpinBrandBean> datas, int layoutId) {
        super(context,datas,layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder,TaojingpinBrandBean brandMessage,int position) {
        // context is cast to Activity, so the adapter has to be built with an Activity context or
        // this line throws ClassCastException.
        int screenWidth = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams linearlayout_params = (LinearLayout.LayoutParams)((ImageView)viewHolder.findView(R.id.brandimage)).getLayoutParams();
        // Height is a quarter of the screen width after subtracting 30dp; at 1080px wide and
        // density 3 that is (1080 - 90) / 4 = 247.5, truncated to 247px.
        linearlayout_params.height=(int) ((screenWidth- DensityUtils.dp2px(context,30)) * 1.0F / 4);
        ImageLoader.getInstance(context).load(brandMessage.getBrandImg(),(ImageView)viewHolder.findView(R.id.brandimage));//品牌图片
        viewHolder.bindData(R.id.brandname,brandMessage.getBrandName());//品牌名字
    }
}
