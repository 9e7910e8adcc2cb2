/*
 * Renders one row per area: a title over a non-scrolling nested list of that area's campuses,
 * built with a fresh CampusAdapter on every bind. A tap in the nested list looks up the campus in
 * the group's own list. It passes that campus and its index within the group to the
 * OnCampusSelectedListener.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CampusBean;
import com.renranor.asforum.bean.CampusGroupBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollListView;

import java.util.List;

public class CampusGroupAdapter extends CommonAdapter<CampusGroupBean> {

    private OnCampusSelectedListener listener;

    public CampusGroupAdapter(Context context, List<CampusGroupBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setListener(OnCampusSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final CampusGroupBean item, int position) {
        holder.bindData(R.id.item_title, item.getAreaName());
        ((NoScrollListView)holder.findView(R.id.noScrolllsitview)).setAdapter(new CampusAdapter(context,item.getCampusList(),R.layout.item_textview2));
        ((NoScrollListView)holder.findView(R.id.noScrolllsitview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index passed on is the campus's index within this group's list; the outer
                // row position is not passed, and with no listener set the tap is ignored.
                if (listener != null) {
                    listener.onCampusSelected((CampusBean) item.getCampusList().get(position), position);
                }
            }
        });
    }

    public interface OnCampusSelectedListener {
        void onCampusSelected(CampusBean bean, int position);
    }
}
