/*
 * Fills each points-history row with the entry's source, time and amount, one bean per row,
 * through the shared CommonAdapter binding.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.IntegralBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class IntegralAdapter extends CommonAdapter<IntegralBean>{
	public IntegralAdapter(Context context, List<IntegralBean> datas,
						   int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, IntegralBean data, int index) {
		holder.bindData(R.id.integralfrom, data.getFrom());
		holder.bindData(R.id.integral_time, data.getTime());
		// Each getter's value goes to bindData unchanged, with no formatting here.
		holder.bindData(R.id.integral_number, data.getNumber());
	}
}
