/*
 * Binds a title strip: getFirstValue() becomes the text of title and getSecondValue() is parsed
 * with Color.parseColor as its background, so that value must be a colour string such as "#3F51B5"
 * or parseColor throws IllegalArgumentException.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ThreeFieldBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class TitleAdapter extends CommonAdapter<ThreeFieldBean> {//标题适配器

    public TitleAdapter(Context context, List<ThreeFieldBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ThreeFieldBean threeFieldBean, int position) {
        holder.bindData(R.id.title, threeFieldBean.getFirstValue());//标题
        ((TextView)holder.findView(R.id.title)).setBackgroundColor(Color.parseColor(threeFieldBean.getSecondValue()));//标题背景颜色
    }
}
