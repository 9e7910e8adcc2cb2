/*
 * Binds option rows: each row's checkbox shows the bean's checked flag and a text view shows its
 * content.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.OptionBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class CheckBoxAdapter extends CommonAdapter<OptionBean> {

    public CheckBoxAdapter(Context context, List<OptionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, OptionBean item, int position) {
        ((CheckBox) holder.findView(R.id.checkbox)).setChecked(item.checked);
        holder.bindData(R.id.content, item.content);
    }
}
