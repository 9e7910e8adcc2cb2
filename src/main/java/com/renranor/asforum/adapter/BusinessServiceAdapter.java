/*
 * Fills each list row with a FindBusinessDetailBean's name and a fixed icon loaded through
 * ImageLoader, with CommonAdapter handling the row layout and view reuse.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.FindBusinessDetailBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class BusinessServiceAdapter extends CommonAdapter<FindBusinessDetailBean> {

	public BusinessServiceAdapter(Context context, List<FindBusinessDetailBean> datas,
			int resource) {
		super(context, datas, resource);
	}

	@Override
	public void convert(ViewHolder holder, FindBusinessDetailBean bean, int position) {
		holder.bindData(R.id.kefu, bean.name);
		// Every row gets the same local drawable, so nothing in the bean picks the image.
		ImageLoader.getInstance(context).load(R.drawable.zhao_kex2x, (ImageView)holder.findView(R.id.item_img));
	}

}
