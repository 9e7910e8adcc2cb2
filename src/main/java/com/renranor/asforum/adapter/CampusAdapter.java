/*
 * Shows each CampusBean as a single text row holding its name; CampusGroupAdapter uses it for the
 * nested list inside each area group.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CampusBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class CampusAdapter extends CommonAdapter<CampusBean> {
    public CampusAdapter(Context context, List<CampusBean> datas, int layoutId) {
        super(context, datas,layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CampusBean item, int position) {
        holder.bindData(R.id.text,item.name);
    }
}
