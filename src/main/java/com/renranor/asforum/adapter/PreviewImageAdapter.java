/*
 * Shows preview images from a list of URL strings. Each image's height is set to half the screen
 * width after a 40 dp margin before it is loaded, and the context must be an Activity for the
 * width lookup.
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

public class PreviewImageAdapter extends CommonAdapter<String> {

    public PreviewImageAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int marginPadding = DisplayUtil.dp2px(context, 40.0F);
        LinearLayout.LayoutParams imgViewParams = (LinearLayout.LayoutParams) ((ImageView) holder.findView(R.id.image)).getLayoutParams();
        // Example: on a 1080 px screen where 40 dp is 120 px, (1080 - 120) / 2 gives 480 px; the
        // width is left to the layout.
        imgViewParams.height = (int) ((screenWidth - marginPadding) * 1.0f / 2.0f);
        ImageLoader.getInstance(context).load(item, ((ImageView) holder.findView(R.id.image)));
    }
}
