/*
 * Lists FileBean entries by writing each one's name into item_name.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.FileBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class FileListAdapter extends CommonAdapter<FileBean> {

	public FileListAdapter(Context context, List<FileBean> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, FileBean t, int position) {
		holder.bindData(R.id.item_name, t.name);
	}

}
