/*
 * Binds each questionnaire row by writing the bean's time and title fields into question_time and
 * question_title; it sets no listeners, so taps are left to whatever list hosts it.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class QuestionnaireAdapter extends CommonAdapter<QuestionnaireBean> {//问卷列表适配器

    public QuestionnaireAdapter(Context context, List<QuestionnaireBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, QuestionnaireBean questionnaireBean, int position) {
        viewHolder.bindData(R.id.question_time, questionnaireBean.time);//问卷时间
        viewHolder.bindData(R.id.question_title, questionnaireBean.title);//问卷标题
    }
}
