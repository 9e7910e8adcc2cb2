/*
 * Binds key/value rows: getKey() and getValue() go into key and value, and getFlag() is parsed
 * with Color.parseColor to colour the value text. The flag must therefore be a colour string such
 * as "#FF0000"; anything parseColor cannot read makes it throw IllegalArgumentException while the
 * row is bound.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.SpecialGoodsdetailBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class KeyValueAdapter extends CommonAdapter<SpecialGoodsdetailBean> {//商品信息适配器
    private Context context6;

    public KeyValueAdapter(Context context, List<SpecialGoodsdetailBean> datas, int layoutId) {
        super(context,datas,layoutId);
        this.context6=context;
    }

    @Override
    public void convert(ViewHolder viewHolder,SpecialGoodsdetailBean specialGoodsdetailBean,int position) {
        viewHolder.bindData(R.id.key,specialGoodsdetailBean.getKey());//键
        viewHolder.bindData(R.id.value,specialGoodsdetailBean.getValue());//对应的值
        ((TextView)viewHolder.findView(R.id.value)).setTextColor(Color.parseColor(specialGoodsdetailBean.getFlag()));//对应值的颜色
    }
}
