/*
 * Renders each QuestionBean as its number and title over a non-scrolling list of its options. That
 * list is a new CheckBoxAdapter over item.options on every bind, so each checkbox shows that
 * option's checked flag.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.QuestionBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollListView;

import java.util.List;

public class QuestionAdapter2 extends CommonAdapter<QuestionBean> {

    private Context context7;

    public QuestionAdapter2(Context context, List<QuestionBean> datas, int layoutId) {
        super(context, datas, layoutId);
        context7 = context;
    }

    @Override
    public void convert(ViewHolder holder, QuestionBean item, int position) {
        holder.bindData(R.id.question_number, item.orderNum);
        holder.bindData(R.id.question, item.title);
        NoScrollListView listview = (NoScrollListView) holder.findView(R.id.listView);
        // Building the nested adapter on each bind keeps the option list matched to the bound
        // question, even in a recycled row.
        CheckBoxAdapter adapter = new CheckBoxAdapter(context7, item.options, R.layout.item_childaddquestionnaire);
        listview.setAdapter(adapter);
    }
}
