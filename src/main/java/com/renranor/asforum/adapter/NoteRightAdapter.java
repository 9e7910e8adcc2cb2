/*
 * Renders each MyNoteRightBean by loading its evluaimage URL into evluaimg, binding name, time and
 * title, and turning the content HTML into styled text. Inline images are resolved by
 * HtmlImageGetter. The bean's grid list fills a nested grid that is made non-clickable, unpressed
 * and disabled.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.MyNoteRightBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.HtmlImageGetter;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class NoteRightAdapter extends CommonAdapter<MyNoteRightBean> 
{
	/**
	 * Constructor context kept for building the nested GridImageAdapter on each bind.
	 */
	private Context context4;
	
	public NoteRightAdapter(Context context, List<MyNoteRightBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
		
		context4 = context;
	}
	
	@Override
	public void convert(ViewHolder holder, MyNoteRightBean item, int position) 
	{
		ImageLoader.getInstance(context).load(item.getEvluaimage(), ((ImageView) holder.findView(R.id.evluaimg)));

		// A name that StringUtils.isEmpty reports as empty shows the placeholder 未知.
		holder.bindData(R.id.name, StringUtils.isEmpty(item.getName()) ? "未知" : item.getName());
		holder.bindData(R.id.time, item.getTime());
		holder.bindData(R.id.title, item.getTitle());

		String content = item.getContent();
		Drawable drawable = context.getResources().getDrawable(R.drawable.empty_photo);
		// empty_photo and "/esun_msg" go to HtmlImageGetter together with the content view, and
		// Html.fromHtml calls that getter for each img tag; the null tag handler leaves Html to
		// handle only its built-in tags.
		Spanned spanned = Html.fromHtml(content, new HtmlImageGetter((TextView) holder.findView(R.id.content), "/esun_msg", drawable), null);
		((TextView) holder.findView(R.id.content)).setText(spanned);
		
		holder.findView(R.id.delete_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Delete taps only show a toast.
				StringUtils.showToast("删除");
			}
		});
		
		((NoScrollGridView) holder.findView(R.id.nogridView)).setAdapter(new GridImageAdapter(context4, item.getGridList(),
				R.layout.item_imageview));
		((NoScrollGridView) holder.findView(R.id.nogridView)).setClickable(false);
		((NoScrollGridView) holder.findView(R.id.nogridView)).setPressed(false);
		((NoScrollGridView) holder.findView(R.id.nogridView)).setEnabled(false);
		
	}
}
