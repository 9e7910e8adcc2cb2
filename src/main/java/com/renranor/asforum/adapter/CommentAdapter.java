/*
 * Binds one comment row: avatar through ImageLoader, user name with 未知 when StringUtils.isEmpty
 * reports it empty, price, time, a location block toggled by a stored setting, comment text, a
 * protect badge driven by isFlagged(), and a nested NoScrollGridView of child images. Each bind
 * gives the nested grid a fresh ChildImageAdapter over getChildList() and then turns off its
 * clickable, pressed and enabled states, so the inner grid takes no touches of its own.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ShoppingMallListviewBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.SystemSettings;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class CommentAdapter extends CommonAdapter<ShoppingMallListviewBean> {//用户评论列表适配器

    /**
     * Holds the same context handed to the base class and passes it on to each nested
     * ChildImageAdapter.
     */
    private Context context5;

    public CommentAdapter(Context context, List<ShoppingMallListviewBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context5=context;
    }

    @Override
    public void convert(ViewHolder viewHolder, ShoppingMallListviewBean shoppingMallListviewBean, int position) {
        ImageLoader.getInstance(context).load(shoppingMallListviewBean.getUserImg(), (ImageView) viewHolder.findView(R.id.userimg));//用户头像
        viewHolder.bindData(R.id.username,StringUtils.isEmpty(shoppingMallListviewBean.getUserName())?"未知":shoppingMallListviewBean.getUserName());//用户名
        viewHolder.bindData(R.id.price,shoppingMallListviewBean.getPrice());//用户购买价格
        viewHolder.bindData(R.id.time,shoppingMallListviewBean.getTime());//用户购买时间

        // look_layout is shown only when the setting read under key "2" equals "1"; both branches
        // set visibility, so a recycled row never keeps the state of the row it showed before.
        if("1".equals(SystemSettings.getSetting("2",""))){
            viewHolder.findView(R.id.look_layout).setVisibility(View.VISIBLE);
        }else{
            viewHolder.findView(R.id.look_layout).setVisibility(View.GONE);
        }

        viewHolder.bindData(R.id.look, shoppingMallListviewBean.getLook());//用户购买所在地
        viewHolder.bindData(R.id.content, shoppingMallListviewBean.getContent());//用户评论内容
        if (shoppingMallListviewBean.isFlagged()) {//是否保护用户
            viewHolder.findView(R.id.protect).setVisibility(View.VISIBLE);//显示保护
        } else {
            viewHolder.findView(R.id.protect).setVisibility(View.GONE);//隐藏保护
        }
        ((NoScrollGridView)viewHolder.findView(R.id.childgridView)).setAdapter(new ChildImageAdapter(context5,shoppingMallListviewBean.getChildList(),R.layout.item_childshopmall_image));//设置内置的GridView适配器
        ((NoScrollGridView)viewHolder.findView(R.id.childgridView)).setClickable(false);
        ((NoScrollGridView)viewHolder.findView(R.id.childgridView)).setPressed(false);
        ((NoScrollGridView)viewHolder.findView(R.id.childgridView)).setEnabled(false);
    }
}
