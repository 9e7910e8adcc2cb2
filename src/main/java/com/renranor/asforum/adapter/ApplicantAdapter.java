/*
 * Binds each ApplicantBean into a list row. It sets the photo height from the screen width, loads
 * the first listed picture, and fills in the name, number and vote count. Taps on three text views
 * go to one OnApplicantClickListener. The listener is read from the field at click time, so
 * calling setListener after rows are bound still takes effect; with no listener set, taps do
 * nothing.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ApplicantBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.DisplayUtil;

import java.util.List;

public class ApplicantAdapter extends CommonAdapter<ApplicantBean> {

    private Context context8;
    private OnApplicantClickListener listener;

    public ApplicantAdapter(Context context, List<ApplicantBean> datas, int layoutId) {
        super(context, datas, layoutId);
        context8 = context;
    }

    public void setListener(OnApplicantClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final ApplicantBean item, int position) {
        // The context must be an Activity, or this cast throws ClassCastException; the width is
        // read again on every bind.
        int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int marginPadding = DisplayUtil.dp2px(context, 5.0F);
        LinearLayout.LayoutParams imgViewParams = (LinearLayout.LayoutParams) ((ImageView) holder.findView(R.id.vote_image)).getLayoutParams();
        // Only the height is set; the width comes from the layout. Example: on a 1080 px screen
        // where 5 dp is 15 px, (1080 - 15) / 2 = 532.5, truncated to 532.
        imgViewParams.height = (int) ((screenWidth - marginPadding) * 1.0f / 2.0f);
        // With a null or empty picture list, no load is started and the ImageView is left as it
        // is.
        if (item.listpic != null && item.listpic.size() > 0) {
            ImageLoader.getInstance(context).load(item.listpic.get(0), ((ImageView) holder.findView(R.id.vote_image)));
        }

        holder.bindData(R.id.vote_name, item.name);
        holder.bindData(R.id.vote_code, item.userno);
        holder.bindData(R.id.vote_number, item.votenum);
        // Each bind attaches fresh listeners that capture this row's item, replacing those set
        // when a recycled view showed an earlier item.
        holder.findView(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLeftClick(item);
                }
            }
        });
        holder.findView(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRightClick(item);
                }
            }
        });
        holder.findView(R.id.detail_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDetailClick(item);
                }
            }
        });
    }

    /**
     * Each callback receives the bean of the row whose text view was tapped.
     */
    public interface OnApplicantClickListener {
        void onLeftClick(ApplicantBean applicantBean);

        void onRightClick(ApplicantBean applicantBean);

        void onDetailClick(ApplicantBean applicantBean);
    }
}
