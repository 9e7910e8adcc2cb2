/*
 * Binds each DocumentBean into a row: a head image loaded from its URL, plus the name, time and
 * title as text.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class DocumentAdapter extends CommonAdapter<DocumentBean> {
    public DocumentAdapter(Context context, List<DocumentBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, DocumentBean item, int position) {
        // The load starts on every bind, whatever imgUrl holds; there is no empty check as in some
        // sibling adapters.
        ImageLoader.getInstance(context).load(item.imgUrl, ((ImageView) holder.findView(R.id.headimg)));
        holder.bindData(R.id.name,item.name);
        holder.bindData(R.id.time,item.time);
        holder.bindData(R.id.question, item.title);
    }
}
