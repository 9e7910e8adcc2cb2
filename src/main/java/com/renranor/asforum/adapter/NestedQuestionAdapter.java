/*
 * Renders a questionnaire as a list of questions, each holding its own non-scrolling list of
 * options. convert titles each question, builds a new OptionAdapter over questionBean.options and
 * wires it so a tap on an option row reaches OnOptionCheckedListener with both the question's and
 * the option's positions. Neither adapter writes OptionBean.checked; a checkbox shows that field
 * as of its last bind, so the receiver has to update the beans and rebind for a tap to show.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.OptionBean;
import com.renranor.asforum.bean.QuestionBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollListView;

import java.util.List;

public class NestedQuestionAdapter extends CommonAdapter<QuestionBean> {

    private OnOptionCheckedListener listener;

    public void setListener(OnOptionCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnOptionCheckedListener {
        void onOptionChecked(int questionPosition, int optionPosition);
    }

    public NestedQuestionAdapter(Context context, List<QuestionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, QuestionBean questionBean, final int position) {
        viewHolder.findView(R.id.question_number).setVisibility(View.GONE);
        // type "1" appends 单选 and any other value, null included, appends 多选; a title 颜色 with type
        // "2" shows 颜色（多选）.
        viewHolder.bindData(R.id.question, questionBean.title + "（" + ("1".equals(questionBean.type) ? "单选" : "多选") + "）");
        OptionAdapter optionAdapter = new OptionAdapter(context, questionBean.options, R.layout.item_childaddquestionnaire);
        optionAdapter.setListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick(int optionPosition) {
                // The outer listener may be unset, in which case taps are dropped; position is the
                // question index captured for this bind.
                if (listener != null) {
                    listener.onOptionChecked(position, optionPosition);
                }
            }
        });
        NoScrollListView listView = (NoScrollListView) viewHolder.findView(R.id.listView);
        listView.setAdapter(optionAdapter);
    }

    class OptionAdapter extends CommonAdapter<OptionBean> {

        private OnOptionClickListener listener;

        public void setListener(OnOptionClickListener listener) {
            this.listener = listener;
        }

        public OptionAdapter(Context context, List<OptionBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, OptionBean optionBean, final int position) {
            CheckBox checkBox = (CheckBox) viewHolder.findView(R.id.checkbox);
            checkBox.setChecked(optionBean.checked);
            viewHolder.bindData(R.id.content, optionBean.content);
            // The tap is taken on the whole row layout and passed on as the option index; the
            // checkbox is only set from optionBean.checked above.
            viewHolder.findView(R.id.checkBox_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionClick(position);
                    }
                }
            });
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }
}
