/*
 * Renders forum comment rows: author details, then either a voice reply with a play/stop button or
 * emoji text with a picture grid, followed by location, floor number and one nested reply. Voice
 * playback goes through one VoicePlayer and one AnimationDrawable held in fields shared by every
 * row, so starting a clip from one row releases the player started from any other. Tapping a row's
 * reply button passes that comment's id to the StringCallback given at construction.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CommentBean;
import com.renranor.asforum.callback.StringCallback;
import com.renranor.asforum.emoji.EmojiManager;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.forum.voice.VoicePlayer;
import com.zhl.library.adapter.CommonAdapter;
import com.zhl.library.adapter.ViewHolder;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.List;

public class CommentAdapter2 extends CommonAdapter<CommentBean> {
	/**
	 * One player for the whole adapter; it stays null until the first play tap.
	 */
	private VoicePlayer voicePlayer;
    /**
     * Holds the play-icon animation of whichever row last touched it; onPrepared, onCompletion and
     * a stop tap each overwrite it.
     */
    private AnimationDrawable animation;
    private StringCallback callback;
	
	public CommentAdapter2(Context context, List<CommentBean> datas, int resource, StringCallback callback) {
		super(context, datas, resource);
		this.callback = callback;
	}

	@Override
	public void convert(final ViewHolder holder, final CommentBean bean, int position) {
		holder.bindData(R.id.item_name, bean.name);
		holder.bindData(R.id.item_level, bean.level);
		holder.bindData(R.id.item_time, bean.time);
		ImageLoader.getInstance(context).load(bean.imgUrl, (ImageView)holder.findView(R.id.author_img));
		
		// A non-empty soundUrl turns the row into a voice reply, so layout_02 is shown and the
		// text/picture layout_01 is hidden.
		if (!StringUtils.isEmpty(bean.soundUrl)) { // 音频回复
			holder.findView(R.id.layout_01).setVisibility(View.GONE);
			holder.findView(R.id.layout_02).setVisibility(View.VISIBLE);
			// 播放点击
			holder.findView(R.id.yuying_play).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The button toggles: if the shared player is playing a clip started from any
					// row, the tap stops it and resets this row's spinner and icon; otherwise it
					// starts this row's clip.
					if (voicePlayer != null && voicePlayer.mediaPlayer != null && voicePlayer.mediaPlayer.isPlaying()) { // 暂停
						voicePlayer.stop();
						holder.findView(R.id.progressbar).setVisibility(View.GONE);
						animation = (AnimationDrawable) ((ImageView) holder.findView(R.id.yuying_play))
		                        .getDrawable();
		                animation.stop();
		                ((ImageView) holder.findView(R.id.yuying_play))
		                        .setImageDrawable(context.getResources().getDrawable(
		                                R.drawable.voice));	
					}else{
						// Each start releases any earlier player, even one still preparing, then
						// creates a new one and replaces the field.
						if (voicePlayer != null && voicePlayer.mediaPlayer != null) {
							voicePlayer.mediaPlayer.release();
						}
						// The listener captures this row's holder, so the prepare and completion
						// callbacks update the views of the row that was tapped.
						voicePlayer = new VoicePlayer(new VoicePlayer.PlayListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								TagLogger.getInstance("INFO").info("onPrepared");
								
								holder.findView(R.id.progressbar).setVisibility(View.GONE);
								((ImageView) holder.findView(R.id.yuying_play)).setImageResource(R.anim.playanimation);
								animation = (AnimationDrawable) ((ImageView) holder.findView(R.id.yuying_play))
				                        .getDrawable();
				                animation.start();	
								
							}
							
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								TagLogger.getInstance("INFO").info("onBufferingUpdate--" + percent);
							}

							@Override
							public void onCompletion(MediaPlayer mp) {
								TagLogger.getInstance("INFO").info("onCompletion");
								
								animation = (AnimationDrawable) ((ImageView) holder.findView(R.id.yuying_play))
				                        .getDrawable();
				                animation.stop();
				                ((ImageView) holder.findView(R.id.yuying_play))
				                        .setImageDrawable(context.getResources().getDrawable(
				                                R.drawable.yuyin_icon_30));
							}
						});
						
						// 播放
						voicePlayer.play(bean.soundUrl);
						
						// The spinner shows from the tap until onPrepared hides it.
						holder.findView(R.id.progressbar).setVisibility(View.VISIBLE);
					}
				}
			});
		}else{
			holder.findView(R.id.layout_01).setVisibility(View.VISIBLE);
			holder.findView(R.id.layout_02).setVisibility(View.GONE);
			// 图文回复
			if (!StringUtils.isEmpty(bean.content)) {
				SpannableStringBuilder stringBuilder = EmojiManager.getInstance(context).parseFaceText(((TextView) holder.findView(R.id.item_content)), bean.content);
				((TextView) holder.findView(R.id.item_content)).setText(stringBuilder);
				((TextView) holder.findView(R.id.item_content)).setVisibility(View.VISIBLE);
			}else{
				// Empty content is cleared as well as hidden, because the view may be reused from
				// a row that had text.
				holder.bindData(R.id.item_content, "");
				((TextView) holder.findView(R.id.item_content)).setVisibility(View.GONE);
			}
			// 图片区域
			if (bean.picList != null && bean.picList.size() > 0) {
				// A new GridImageAdapter is built on each bind; the grid is hidden when picList is
				// null or empty.
				GridImageAdapter adapter2 = new GridImageAdapter(context, bean.picList, R.layout.item_imageview);
				((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setAdapter(adapter2);
				((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setVisibility(View.VISIBLE);
			}else{
				((NoScrollGridView)holder.findView(R.id.noScrollgridview)).setVisibility(View.GONE);
			}
		}
		
		// The location block appears only when location is non-empty.
		if (StringUtils.isEmpty(bean.location)) {
			holder.findView(R.id.layout_03).setVisibility(View.GONE);
		}else{
			holder.findView(R.id.layout_03).setVisibility(View.VISIBLE);
			holder.bindData(R.id.item_location, bean.location);
		}
		
		// Floor numbers are 1-based, so position 0 shows "1楼".
		holder.bindData(R.id.item_position, (position + 1) + "楼");

		// 楼中楼
		// 昵称
		holder.bindData(R.id.nickname, bean.nickname);
		// 时间
		holder.bindData(R.id.time, bean.secondTime);
		// 评论内容
		if (!StringUtils.isEmpty(bean.secondContent)) {
			SpannableStringBuilder stringBuilder = EmojiManager.getInstance(context).parseFaceText(((TextView) holder.findView(R.id.content)),
					bean.secondContent);
			((TextView) holder.findView(R.id.content)).setText(stringBuilder);
		}else{
			// Clears text left over from a reused row when the nested reply has no content.
			holder.bindData(R.id.content, "");
		}
		
		// enabled controls the reply button and isSecond controls the nested reply block,
		// independently of each other.
		if (bean.enabled) {
			holder.findView(R.id.response).setVisibility(View.VISIBLE);
		}else{
			holder.findView(R.id.response).setVisibility(View.GONE);
		}
		
		if (bean.isSecond) {
			holder.findView(R.id.secontlayout).setVisibility(View.VISIBLE);
		}else{
			holder.findView(R.id.secontlayout).setVisibility(View.GONE);
		}
		
		// The listener is reattached on every bind so that it carries the current bean's id rather
		// than the one from an earlier use of this view.
		holder.findView(R.id.response).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callback.onText(bean.id);
			}
		});
	}

}
