/*
 * Binds product cards. A view-count label is shown only when the setting keyed "3" equals "1". The
 * card also shows the title, the price and an image whose height is half the screen width after a
 * 5 dp margin. The setting is read on each bind, so a change shows on rows bound after it.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.TaojingpinSecondBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.SystemSettings;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DisplayUtil;

import java.util.List;

public class SpecialProductAdapter extends CommonAdapter<TaojingpinSecondBean> {

    public SpecialProductAdapter(Context context, List<TaojingpinSecondBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TaojingpinSecondBean item, int position) {

        // If the setting is absent, the default "" fails the comparison and the label is hidden.
        // Comparing from the literal's side also handles a null result without throwing.
        if ("1".equals(SystemSettings.getSetting("3", ""))) {
            holder.findView(R.id.look).setVisibility(View.VISIBLE);
            holder.bindData(R.id.look, item.getClickNum() + "浏览");
        } else {
            holder.findView(R.id.look).setVisibility(View.GONE);
        }
        holder.bindData(R.id.specialtitle, item.getTitle());
        holder.bindData(R.id.specialprice, item.getPrice());
        int screenWidth = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int marginPadding = DisplayUtil.dp2px(context, 5.0F);
        LinearLayout.LayoutParams imgViewParams = (LinearLayout.LayoutParams) ((ImageView)holder.findView(R.id.specialImg)).getLayoutParams();
        // Example: on a 1080 px screen where 5 dp is 15 px, (1080 - 15) / 2 = 532.5, truncated to
        // 532; the context must be an Activity for the width lookup.
        imgViewParams.height = (int) ((screenWidth - marginPadding) * 1.0f / 2.0f);
        ImageLoader.getInstance(context).load(item.getSpecialImage(), ((ImageView)holder.findView(R.id.specialImg)));
    }
}
