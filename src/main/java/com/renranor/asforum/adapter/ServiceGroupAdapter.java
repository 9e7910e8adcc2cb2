/*
 * Pages through a list of ServiceBean lists. Each page is a GridView backed by a new
 * ServiceAdapter over that page's list, laid out in the current column count (5 unless setColumns
 * changed it). A tap in a page's grid fetches the bean at the tapped index from that page's
 * adapter and hands it to the OnServiceSelectedListener.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ServiceBean;
import com.zhl.library.adapter.ListPagerAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class ServiceGroupAdapter extends ListPagerAdapter<List<ServiceBean>> {

    private int columns = 5;

    private int rowCount = 2;

    private OnServiceSelectedListener listener;

    public ServiceGroupAdapter(Context context, List<List<ServiceBean>> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * The value is read at bind time, so a change affects only pages bound afterwards.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setListener(OnServiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, List<ServiceBean> item, int position) {
        // final so the click handler can fetch the tapped bean from this page's own adapter.
        final ServiceAdapter adapter = new ServiceAdapter(context, item, R.layout.item_service);
        ((GridView) holder.findView(R.id.gridView)).setAdapter(adapter);
        ((GridView) holder.findView(R.id.gridView)).setNumColumns(columns);

        ((GridView) holder.findView(R.id.gridView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // setListener must be called before any tap, since the listener field is called
                // directly here.
                listener.onServiceSelected((ServiceBean) adapter.getItem(pos));
            }
        });
    }

    public static interface OnServiceSelectedListener {
        void onServiceSelected(ServiceBean bean);
    }
}
