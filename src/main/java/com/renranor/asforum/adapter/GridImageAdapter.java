/*
 * Shows a grid of images from a list of URL strings. Each cell's height is set to a third of the
 * screen width after a 40 dp margin, then the string is loaded into the ImageView.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DisplayUtil;

import java.util.List;

public class GridImageAdapter extends CommonAdapter<String> {

    public GridImageAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int marginPadding = DisplayUtil.dp2px(context, 40.0F);
        LinearLayout.LayoutParams imgViewParams = (LinearLayout.LayoutParams) ((ImageView) holder.findView(R.id.item_img)).getLayoutParams();
        // Example: on a 1080 px screen where 40 dp is 120 px, (1080 - 120) / 3 gives 320 px. The
        // width is left to the layout, and the context must be an Activity for the width lookup.
        imgViewParams.height = (int) ((screenWidth - marginPadding) * 1.0f / 3.0f);
        ImageLoader.getInstance(context).load(item, ((ImageView) holder.findView(R.id.item_img)));
    }
}
