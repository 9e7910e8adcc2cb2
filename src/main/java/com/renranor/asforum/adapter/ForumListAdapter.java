/*
 * Binds forum post rows, filling in author, level, time, read count, title, HTML body with inline
 * images, like and comment counts, a pinned marker and a picture grid that does not react to taps.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ForumBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.HtmlImageGetter;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class ForumListAdapter extends CommonAdapter<ForumBean> {

	public ForumListAdapter(Context context, List<ForumBean> datas, int resource) {
		super(context, datas, resource);
	}

	@Override
	public void convert(ViewHolder holder, ForumBean bean, int position) {
		// An empty author name is shown as "未知".
		holder.bindData(R.id.item_name, StringUtils.isEmpty(bean.authorName) ? "未知" : bean.authorName);
		holder.bindData(R.id.item_level, bean.authorLevel);
		holder.bindData(R.id.item_time, bean.publishTime);
		holder.bindData(R.id.item_num, bean.readingQuantity + "阅读");
		holder.bindData(R.id.item_title, bean.title);
		Drawable placeHolder = context.getResources().getDrawable(R.drawable.empty_photo);
		// The body is parsed as HTML; HtmlImageGetter fetches img sources for item_content, shows
		// empty_photo until each image arrives, and is passed "/esun_msg" unchanged.
		Spanned content = Html.fromHtml(bean.content, new HtmlImageGetter((TextView) holder.findView(R.id.item_content), "/esun_msg", placeHolder), null);
		((TextView)holder.findView(R.id.item_content)).setText(content);
		holder.bindData(R.id.item_zan_num, bean.zanNum);
		holder.bindData(R.id.item_comment_num, bean.commentNum + "条评论");
		// INVISIBLE rather than GONE keeps the marker's space in the layout for posts that are not
		// pinned.
		holder.findView(R.id.item_top).setVisibility(bean.isTop ? View.VISIBLE : View.INVISIBLE);
		
		// The grid is rebuilt on every bind, and unlike the comment rows it is not hidden when
		// there are no pictures; it is made unclickable and disabled so its cells do not respond
		// to taps.
		GridImageAdapter adapter2 = new GridImageAdapter(context, bean.pictures, R.layout.item_imageview);
		((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setAdapter(adapter2);
		((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setClickable(false);
		((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setPressed(false);
		((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setEnabled(false);
	}

}
