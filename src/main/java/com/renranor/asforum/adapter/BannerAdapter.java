/*
 * Fills banner pages from BannerBean items. Each image is loaded only when its URL is non-empty,
 * and a read-count label is shown or hidden by a flag fixed at construction. On an image tap, the
 * shown count is bumped and the page position and item go to a BannerView.OnBannerClickListener.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.adapter.ListPagerAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.StringUtils;

import java.util.List;

public class BannerAdapter extends ListPagerAdapter<BannerBean> {

    private BannerView.OnBannerClickListener listener;

    /**
     * Set only in the constructor and never changed, so every page gets the same label visibility.
     */
    private boolean showReadNum = false;
    
    public BannerAdapter(Context context, List<BannerBean> datas, int layoutId, boolean showread) {
        super(context, datas, layoutId);
        this.showReadNum = showread;
    }

    public void setListener(BannerView.OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(final ViewHolder holder, final BannerBean item, final int position) {
        if (!StringUtils.isEmpty(item.imageUrl))
            ImageLoader.getInstance(context).load(item.imageUrl, ((ImageView) holder.findView(R.id.item_image)));
        if (showReadNum) {
            holder.findView(R.id.read_num).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.read_num).setVisibility(View.GONE);
        }
        // The count text is bound whether or not the label is visible.
        holder.bindData(R.id.read_num, item.num + "阅读");
        holder.findView(R.id.item_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, a tap does nothing, not even the count increment.
                if (listener != null) {
                    if (!StringUtils.isEmpty(item.num)) {
                        // Example: num "41" is parsed, incremented and stored back as "42" in the
                        // entry at position in items, then the label is rebound so the new count
                        // shows at once. A non-numeric num makes Integer.valueOf throw
                        // NumberFormatException.
                        items.get(position).num = String.valueOf(Integer.valueOf(item.num).intValue() + 1);
                        holder.bindData(R.id.read_num, items.get(position).num + "阅读");
                    }
                    listener.onBannerClick(position, item);
                }
            }
        });
    }
}
