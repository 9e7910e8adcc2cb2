/*
 * Shows each DocumentChildBean as one text cell holding its name; DocumentGroupAdapter uses it for
 * the grid of files inside each group row.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentChildBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class FileAdapter extends CommonAdapter<DocumentChildBean> {
    public FileAdapter(Context context, List<DocumentChildBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, DocumentChildBean item, int position) {
        holder.bindData(R.id.item_tv, item.name);
    }
}
