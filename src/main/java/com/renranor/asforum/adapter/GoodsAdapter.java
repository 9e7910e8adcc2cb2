/*
 * Binds goods grid cells: the image for goodsImage comes from getImg() or getImage() depending on
 * isFlag(), and the name goes into goodsName.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ShoppingMallGridviewBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class GoodsAdapter extends CommonAdapter<ShoppingMallGridviewBean> {//商品GridView适配器

    public GoodsAdapter(Context context, List<ShoppingMallGridviewBean> datas, int layoutId) {
        super(context,datas,layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder,ShoppingMallGridviewBean shoppingMallGridviewBean,int position) {
        // Both branches load into the same view, so each bind replaces what a recycled cell
        // showed; only the source getter differs.
        if(shoppingMallGridviewBean.isFlag()){//判断是否是本地图片
            ImageLoader.getInstance(context).load(shoppingMallGridviewBean.getImg(),(ImageView)viewHolder.findView(R.id.goodsImage));
        }else {
            ImageLoader.getInstance(context).load(shoppingMallGridviewBean.getImage(),(ImageView)viewHolder.findView(R.id.goodsImage));//商品图片
        }
        viewHolder.bindData(R.id.goodsName,shoppingMallGridviewBean.getName());//商品名字
    }
}
