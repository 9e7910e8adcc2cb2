/*
 * Fills each cell of a nested image grid by passing the bean's getChildName() value to ImageLoader
 * as the source for childImage; CommentAdapter builds one of these for every comment row it binds.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.GoodsChildBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class ChildImageAdapter extends CommonAdapter<GoodsChildBean> {

    public ChildImageAdapter(Context context, List<GoodsChildBean> datas, int layoutId) {
        super(context,datas,layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder,GoodsChildBean goodsChildBean,int position) {
        ImageLoader.getInstance(context).load(goodsChildBean.getChildName(),(ImageView)viewHolder.findView(R.id.childImage));
    }
}
