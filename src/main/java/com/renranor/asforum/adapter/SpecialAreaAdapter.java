package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.TaojingpinFirstBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class SpecialAreaAdapter extends CommonAdapter<TaojingpinFirstBean> {//特色区适配器

    public SpecialAreaAdapter(Context context, List<TaojingpinFirstBean> datas, int layoutId) {
        super(context,datas,layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder,TaojingpinFirstBean taojingpinFirstBean,int position) {
        viewHolder.bindData(R.id.specialarea,taojingpinFirstBean.getArea());//特色区简介
        viewHolder.bindData(R.id.specialname,taojingpinFirstBean.getName());//特色区名字
        // When isIsmore() is true the picture comes from getImg(), otherwise from getPic(). Both go
        // to specialpic, so every bind re-points a recycled cell.
        if(taojingpinFirstBean.isIsmore()){//Flag true修改本地图片，否则修改服务器图片
            viewHolder.bindData(R.id.specialpic,taojingpinFirstBean.getImg());//特色区图片
            ImageLoader.getInstance(context).load(taojingpinFirstBean.getImg(),(ImageView)viewHolder.findView(R.id.specialpic));//本地图片
        }else{
            ImageLoader.getInstance(context).load(taojingpinFirstBean.getPic(),(ImageView)viewHolder.findView(R.id.specialpic));//服务器图片
        }
    }
}
