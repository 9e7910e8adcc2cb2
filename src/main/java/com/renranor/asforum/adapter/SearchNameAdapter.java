/*
 * Binds each hot-search grid cell by writing searchGridViewBean.getName() into searchname, the
 * only view it touches; the cell layout comes from the layout id given to the constructor.
 */
package com.renranor.asforum.adapter;

import android.content.Context;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.SearchGridViewBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;

import java.util.List;

public class SearchNameAdapter extends CommonAdapter<SearchGridViewBean> {//热门搜索GridView适配器

	public SearchNameAdapter(Context context, List<SearchGridViewBean> datas, int layoutId) {
		super(context,datas,layoutId);
	}

	@Override
	public void convert(ViewHolder viewHolder,SearchGridViewBean searchGridViewBean,int position) {
		viewHolder.bindData(R.id.searchname,searchGridViewBean.getName());//热门搜索名字
	}
}
