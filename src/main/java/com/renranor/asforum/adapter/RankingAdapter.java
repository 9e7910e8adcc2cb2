/*
 * Fills one ranking row per TopRankingBean with four text values: rank, user number, name and vote
 * count, each bound from the bean's field as it stands.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.TopRankingBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class RankingAdapter extends CommonAdapter<TopRankingBean> {
    public RankingAdapter(Context context, List<TopRankingBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    @Override
    public void convert(ViewHolder holder, TopRankingBean item, int position) {
        holder.bindData(R.id.ranking, item.rank);
        holder.bindData(R.id.code, item.userno);  
        holder.bindData(R.id.name, item.name);
        holder.bindData(R.id.number, item.votenum);
    }
}
