/*
 * Draws a row of star ImageViews whose count, size, padding and drawables come from styled
 * attributes, and shows a rating made of whole stars and at most one half star. The stars are
 * built once in the constructor. When clickable is true, tapping star n fills stars 1 to n and
 * reports n to the listener. setStar repaints every star from a float value.
 */
package com.renranor.asforum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;

import java.math.BigDecimal;

/**
 * 自定义的星级评分控件
 * 
 */
public class CustomRatingBar extends LinearLayout{
	private float starSize;
	private int starCount;
	private int rightPadding;
	
	private Drawable emptyDrawable;
	private Drawable fillDrawable;
	private Drawable halfDrawable;

	private boolean clickable;
	
	private OnRatingChangeListener listener;

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOrientation(HORIZONTAL);
		
		// Attributes are read by their position in the styleable array; recycle must follow the
		// last read. The defaults are size 20, count 5, clickable true and padding 5, read as an
		// integer, so it is in pixels.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        starSize = arr.getDimension(0, 20);
        starCount = arr.getInteger(1, 5);
        rightPadding = arr.getInteger(6, 5);
        emptyDrawable = arr.getDrawable(2);
        fillDrawable = arr.getDrawable(3);
        halfDrawable = arr.getDrawable(4);
        clickable = arr.getBoolean(5, true);
        arr.recycle();
        
        // The star count is fixed here; later setters of size or count do not add, remove or
        // resize views.
        for(int i = 0; i < starCount; i++){
        	ImageView child = createStarView(context, attrs);
        	child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickable){
						// The child index is zero-based, so tapping the third star gives rating 3.
						setStar(indexOfChild(v) + 1);
						if (listener != null) {
							listener.onRatingChanged(indexOfChild(v) + 1);
						}
					}
				}
			});
        	addView(child);
        }
	}

	private ImageView createStarView(Context context, AttributeSet attrs) {
		ImageView child = new ImageView(context);
		
		// Each star is a square whose side is starSize rounded to whole pixels.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(Math.round(starSize),Math.round(starSize));
		child.setLayoutParams(param);
		child.setPadding(0, 0, rightPadding, 0);
		child.setImageDrawable(emptyDrawable);
		
		child.setMaxWidth(10);
		child.setMaxHeight(10);
		return child;
	}
	
	public void setOnRatingChangeListener(OnRatingChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * Example with 5 stars: 3.2 gives 3 full stars, a half star at index 3 and an empty star at
	 * index 4; 7 fills all 5; -0.5 truncates to 0 with a negative fraction, so every star is
	 * empty.
	 */
	public void setStar(float number){
		//设置前先对传入值进行计算。start表示全星数量。end表示是否需要有半星。
		int start = (int) number;
		// Going through the float's decimal string makes 3.7 yield a fraction of exactly 0.7; any
		// positive fraction becomes a half star, not a rounded value.
		BigDecimal numberValue = new BigDecimal(Float.toString(number));
		BigDecimal startValue = new BigDecimal(Integer.toString(start));
		float end = numberValue.subtract(startValue).floatValue();
		
		//选取较小的，因为全星数量可能大于总星数
		float len = Math.min(start, starCount);
		//全星数量不能小于0
		len = len < 0 ? 0 : len;
		//设置全星
		for(int i = 0; i < len; i++){
			((ImageView)getChildAt(i)).setImageDrawable(fillDrawable);
		}
		//设置半星
		if(end > 0 && start < starCount){
			((ImageView)getChildAt(start)).setImageDrawable(halfDrawable);
			//设置半星之后的内容为空
			for(int i = starCount - 1; i >= len + 1; i--){
				((ImageView)getChildAt(i)).setImageDrawable(emptyDrawable);
			}
		}else{
			// With no half star, every star from the last one down to index len is cleared.
			for(int i = starCount - 1; i >= len; i--){
				((ImageView)getChildAt(i)).setImageDrawable(emptyDrawable);
			}
		}
	}
	
	/**
	 * Affects only later setStar calls; the stars already shown keep their images.
	 */
	public void setStarEmptyDrawable(Drawable drawable){
		this.emptyDrawable = drawable;
	}
	
	public void setStarFillDrawable(Drawable drawable){
		this.fillDrawable = drawable;
	}
	
	public void setStarHalfDrawable(Drawable drawable){
		this.halfDrawable = drawable;
	}
	
	public void setStarImageSize(float size){
		this.starSize = size;
	}
	
	/**
	 * Read at tap time, so it takes effect for the next click.
	 */
	public void setmClickable(boolean able){
		this.clickable = able;
	}

	//对外部实现的接口类
	public interface OnRatingChangeListener {

		/**
		 * Called only for taps, with a 1-based star number; setStar never calls it.
		 */
		public void onRatingChanged(int number);

	}
}
