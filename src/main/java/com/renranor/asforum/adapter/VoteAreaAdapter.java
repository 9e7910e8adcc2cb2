/*
 * Binds each vote area into a row of title, time and subtitle. It also shows an image loaded to
 * fit its width from the first picture, passing R.drawable.empty_photo along, or hidden when there
 * is no picture.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class VoteAreaAdapter extends CommonAdapter<VoteareaBean> {

    private Context context9;

    public VoteAreaAdapter(Context context, List<VoteareaBean> datas, int layoutId) {
        super(context, datas, layoutId);
        context9 = context;
    }

    @Override
    public void convert(ViewHolder holder, VoteareaBean item, int position) {
        holder.bindData(R.id.title, item.title);
        holder.bindData(R.id.time, item.time);
        // A null or empty listPic takes the else branch, where GONE hides the image and also frees
        // its space in the row.
        if (item.listPic != null && item.listPic.size() > 0) {
            ImageLoader.getInstance(context).loadFitWidth(item.listPic.get(0), R.drawable.empty_photo, ((ImageView) holder.findView(R.id.image)));
        } else {
            holder.findView(R.id.image).setVisibility(View.GONE);
        }
        holder.bindData(R.id.content, item.subtitle);
    }
}
