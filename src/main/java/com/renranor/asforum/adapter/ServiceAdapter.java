/*
 * Binds each ServiceBean to a grid cell showing an image loaded from its URL and its title.
 * ServiceGroupAdapter builds one per pager page and reads beans back through this adapter's
 * getItem when a cell is tapped.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ServiceBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class ServiceAdapter extends CommonAdapter<ServiceBean> {

    public ServiceAdapter(Context context, List<ServiceBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ServiceBean item, int position) {
        ImageLoader.getInstance(context).load(item.getImgUrl(), ((ImageView) holder.findView(R.id.item_img)));
        holder.bindData(R.id.item_name, item.getTitle());
    }
}
