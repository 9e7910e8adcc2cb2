/*
 * A VideoView with the three standard constructors, whose measuring is left entirely to VideoView;
 * setMeasure only records a width and height in fields.
 */
package com.renranor.asforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 自定义视频播放控件
 */
public class CustumVideoView extends VideoView{
	private int measuredWidth;
	private int measuredHeight;

	public CustumVideoView(Context context) {
		super(context);
	}

	public CustumVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustumVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Delegates directly, so the size is what VideoView computes from the specs and the video's
	 * dimensions.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMeasure(int measuredWidth, int measuredHeight) {
		this.measuredWidth = measuredWidth;
		this.measuredHeight = measuredHeight;
	}

}
