/*
 * When dataChanged is set by setAdapter or the data observer, whichever of onMeasure or onLayout
 * runs first drops and recreates every item view. Layout derives maxOffset from the children's
 * total width, and scrollOffset, clamped to 0..maxOffset, shifts all children left in
 * positionChildren. Drags move the offset directly, while flings run the Scroller, which
 * computeScroll steps each frame. Touches go to the children first and then to the gesture
 * detector.
 */
package com.renranor.asforum.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls sideways with drags and flings. All items are built
 * when the adapter is set or its data changes (meant for a handful of pictures). A tap on an item
 * goes to the item click listener, also after a clickable view inside the item has handled it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the content is shifted left; 0 puts the first item at the left padding.
	 */
	private int scrollOffset;
	/**
	 * Largest allowed offset, set at layout: items totalling 900 px in 600 px of room give 300.
	 */
	private int maxOffset;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Set when children must be rebuilt and cleared after the rebuild.
	 */
	private boolean dataChanged;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch holds the list still.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps the parent from intercepting the rest of the gesture once a sideways drag
				// starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is old minus new finger x, so dragging left gives a positive value
				// that raises the offset and reveals items to the right.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling is negative but must raise the
				// offset; the 0..maxOffset bounds keep the fling in range.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					// Children are laid out already shifted by the offset, so their hit rects
					// share the event's coordinates.
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position, since each item has one
						// child.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at the first item.
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position is the first one shown. */
	@Override
	public void setSelection(int position) {
		// Positions without a child are ignored.
		if (position >= 0 && position < getChildCount()) {
			// getLeft already includes the shift, so adding scrollOffset gives the item's
			// unshifted x: with no padding, left 150 at offset 100 means x 250, which becomes the
			// new offset.
			scrollTo(getChildAt(position).getLeft() + scrollOffset);
		}
	}

	private void rebuildChildren() {
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// No recycling: convertView is null and each item is built anew.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items without params take their own width and fill the list's height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			rebuildChildren();
			dataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Widths are unspecified so each item keeps its natural width and the list scrolls
			// instead of squeezing items.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// An exact height wins; otherwise the tallest item plus padding is used, capped by an
		// AT_MOST limit.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: getPaddingTop() + maxChildHeight + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			rebuildChildren();
			dataChanged = false;
			// Children rebuilt here skipped onMeasure, so they are measured against the laid-out
			// height before their widths are summed.
			for (int i = 0; i < getChildCount(); i++) {
				measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			}
		}
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		maxOffset = Math.max(0, totalWidth - visibleWidth);
		// Re-clamped because fewer items or a wider view can shrink maxOffset below the current
		// offset.
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
		positionChildren();
	}

	private void positionChildren() {
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
			x += width;
		}
	}

	private void scrollTo(int offset) {
		scrollOffset = Math.max(0, Math.min(offset, maxOffset));
		positionChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			// Asks for the next frame while the fling lasts.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector gets every event even when a child consumed it, and the results are ORed.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
