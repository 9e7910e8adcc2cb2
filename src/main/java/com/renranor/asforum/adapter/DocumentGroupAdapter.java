/*
 * Renders each document group as a header (image and name) over a non-scrolling grid of its child
 * files, with a new FileAdapter built on each bind. A grid tap reports the chosen
 * DocumentChildBean with both the group's row position and the child's index. This lets the
 * listener find the file in the two-level data.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentChildBean;
import com.renranor.asforum.bean.DocumentGroupBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class DocumentGroupAdapter extends CommonAdapter<DocumentGroupBean> {

    private OnFileSelectedListener listener;

    public DocumentGroupAdapter(Context context, List<DocumentGroupBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final DocumentGroupBean item, final int position) {

        ImageLoader.getInstance(context).load(item.imgUrl, ((ImageView) holder.findView(R.id.title_img)));
        holder.bindData(R.id.item_title, item.name);
        ((NoScrollGridView) holder.findView(R.id.noScrollgridview)).setAdapter(new FileAdapter(context, item.fileChilds, R.layout.item_item_filezone));
        ((NoScrollGridView) holder.findView(R.id.noScrollgridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (listener != null) {
                    listener.onFileSelected(item.fileChilds.get(pos), position, pos);
                }
            }
        });
    }

    /**
     * Example: tapping the third file in the second group calls onFileSelected(file, 1, 2).
     */
    public interface OnFileSelectedListener {
        void onFileSelected(DocumentChildBean file, int parentPosition, int childPosition);
    }
}
