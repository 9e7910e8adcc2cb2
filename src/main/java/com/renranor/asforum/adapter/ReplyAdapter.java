/*
 * Renders each CommentBean as a reply row with an avatar loaded from imgUrl, a name (未知 when
 * empty), level, time, emoji-parsed content and a floor label. Taps on the delete area go to an
 * optional OnReplyDeleteListener, carrying that row's comment.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CommentBean;
import com.renranor.asforum.emoji.EmojiManager;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.util.StringUtils;

import java.util.List;

public class ReplyAdapter extends CommonAdapter<CommentBean> 
{
	public ReplyAdapter(Context context, List<CommentBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	public interface OnReplyDeleteListener
	{
		public void onDelete(CommentBean comment);
	}
	
	@Override
	public void convert(ViewHolder holder, final CommentBean comment, int position) 
	{
		
		ImageLoader.getInstance(context).load(comment.imgUrl, ((ImageView) holder.findView(R.id.author_img)));

		holder.bindData(R.id.item_name, StringUtils.isEmpty(comment.name) ? "未知" : comment.name);

		holder.bindData(R.id.item_level, comment.level);

		holder.bindData(R.id.item_time, comment.time);

		// parseFaceText receives the target TextView as well as the raw content, and the builder
		// it returns replaces the view's text.
		SpannableStringBuilder builder = EmojiManager.getInstance(context).parseFaceText((TextView) holder.findView(R.id.item_content),
				comment.content);
		
		((TextView) holder.findView(R.id.item_content)).setText(builder);		

		// The floor label comes from the zero-based list position, so the first row reads 0楼 and
		// the third reads 2楼.
		holder.bindData(R.id.item_position, position + "楼");
		
		holder.findView(R.id.delete_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Without a listener set, delete taps do nothing.
				if (listener != null)
				{
					listener.onDelete(comment);
				}
			}
		});
	}
	
	private OnReplyDeleteListener listener;

	public void setListener(OnReplyDeleteListener listener) 
	{
		this.listener = listener;
	}
}
