/*
 * Binds each FindBusinessBean in the list to a row by writing its name into the businessname text
 * view; CommonAdapter supplies the row layout and view reuse.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.FindBusinessBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class BusinessAdapter extends CommonAdapter<FindBusinessBean> {

	public BusinessAdapter(Context context, List<FindBusinessBean> datas,
			int resource) {
		super(context, datas, resource);
	}

	@Override
	public void convert(ViewHolder holder, FindBusinessBean bean, int position) {
		// Only the name is shown, so no other bean field affects the row.
		holder.bindData(R.id.businessname, bean.name);
	}

}
