/*
 * Renders each MyNoteLeftBean with its time, title and content, and forwards taps on its edit and
 * delete areas to an optional OnNoteActionListener. The note's images go into a nested
 * NoScrollGridView through a fresh GridImageAdapter, and that grid is made non-clickable,
 * unpressed and disabled.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.View;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.MyNoteLeftBean;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class NoteLeftAdapter extends CommonAdapter<MyNoteLeftBean> 
{
	public NoteLeftAdapter(Context context, List<MyNoteLeftBean> list, int layoutRes) 
	{
		super(context, list, layoutRes);
	}

	/**
	 * Callback set through setListener; both methods receive the note bound to the tapped row.
	 */
	public interface OnNoteActionListener
	{
		public void onEdit(MyNoteLeftBean note);
		
		public void onDelete(MyNoteLeftBean note);
	}
	
	@Override
	public void convert(ViewHolder holder, final MyNoteLeftBean note, int position) 
	{
		holder.bindData(R.id.time, note.getTime());
		holder.bindData(R.id.title, note.getTitle());
		holder.bindData(R.id.content, note.getContent());
		
		// A new click listener per bind captures this call's note, so a recycled row reports the
		// note it now shows.
		holder.findView(R.id.edit_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Taps are ignored until a listener has been set.
				if (listener != null)
				{
					listener.onEdit(note);
				}
				
			}
		});
		
		holder.findView(R.id.delete_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if (listener != null)
				{
					listener.onDelete(note);
				}
			}
		});
		
		((NoScrollGridView) holder.findView(R.id.nogridView)).setAdapter(new GridImageAdapter(context, note.getGridList(),
				R.layout.item_imageview));
		((NoScrollGridView) holder.findView(R.id.nogridView)).setClickable(false);
		((NoScrollGridView) holder.findView(R.id.nogridView)).setPressed(false);
		((NoScrollGridView) holder.findView(R.id.nogridView)).setEnabled(false);
	}

	
	private OnNoteActionListener listener;

	public void setListener(OnNoteActionListener listener) 
	{
		this.listener = listener;
	}
	
}
