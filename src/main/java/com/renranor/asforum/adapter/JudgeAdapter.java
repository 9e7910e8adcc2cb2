/*
 * Binds evaluation rows from ItemDetailBean, showing an optional picture grid, the evaluator's
 * name, picture and time, an optional note, and a response section. The response button passes "2"
 * and the bean's code to the StringPairCallback given at construction.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ItemDetailBean;
import com.renranor.asforum.callback.StringPairCallback;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class JudgeAdapter extends CommonAdapter<ItemDetailBean> {
	private StringPairCallback callback;

	public JudgeAdapter(Context context, List<ItemDetailBean> datas,
			int resource, StringPairCallback callback) {
		super(context, datas, resource);
		this.callback = callback;
	}

	@Override
	public void convert(ViewHolder holder, final ItemDetailBean bean, int position) {
		// The grid is shown only for a non-empty imageList and gets a new GridImageAdapter on each
		// bind.
		if (bean.imageList != null && bean.imageList.size() > 0) {
			GridImageAdapter adapter2 = new GridImageAdapter(context,
					bean.imageList, R.layout.item_imageview);
			((NoScrollGridView) holder.findView(R.id.noScrollgridview))
					.setAdapter(adapter2);
			((NoScrollGridView) holder.findView(R.id.noScrollgridview))
					.setVisibility(View.VISIBLE);
		} else {
			((NoScrollGridView) holder.findView(R.id.noScrollgridview))
					.setVisibility(View.GONE);
		}
		// Bean fields map to views as follows: detail goes to evluaname, label is the picture URL
		// for evluapic, and extra goes to evluatime.
		holder.bindData(R.id.evluaname, bean.getDetail());
		ImageLoader.getInstance(context).load(bean.getLabel(), (ImageView) holder.findView(R.id.evluapic));
		
		holder.bindData(R.id.evluatime, bean.getExtra());
		// An empty note is cleared and hidden so a reused row does not keep an earlier note.
		if (!StringUtils.isEmpty(bean.getNote())) {
			holder.bindData(R.id.evluacontent, bean.getNote());
			((TextView) holder.findView(R.id.evluacontent)).setVisibility(View.VISIBLE);
		} else {
			holder.bindData(R.id.evluacontent, "");
			((TextView) holder.findView(R.id.evluacontent)).setVisibility(View.GONE);
		}

		// isChecked shows the response button, while isSelected separately shows the response
		// block, which is filled from tag (content) and link (time).
		if (bean.isChecked()) {
			holder.findView(R.id.response).setVisibility(View.VISIBLE);
		} else {
			holder.findView(R.id.response).setVisibility(View.GONE);
		}

		if (bean.isSelected()) {
			holder.findView(R.id.resposelayout).setVisibility(View.VISIBLE);
		} else {
			holder.findView(R.id.resposelayout).setVisibility(View.GONE);
		}
		
		holder.bindData(R.id.responsecontent, bean.getTag());
		
		holder.bindData(R.id.responsetime, bean.getLink());
		
		// The listener is reattached on each bind so it reads this bean's code when tapped.
		holder.findView(R.id.response).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callback.onPair("2", bean.getCode());
			}
		});
	}

}
