/*
 * Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe 1.2.x), which no registry serves:
 * a FrameLayout whose last child (the surface) is dragged to the left to reveal its first child
 * (the bottom view, e.g. a delete button) laid out along the right edge. Listeners hear the
 * open/close transitions, as in the library.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports a single drag edge: the surface only ever slides left to uncover the first child, which
 * is pinned to the right edge. The library's SwipeLayout also offers left, top and bottom edges
 * and its LayDown and PullOut show modes. The open and moving flags drive which listener callbacks
 * fire as the drag helper settles the surface fully open or closed.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

	private final ViewDragHelper dragHelper;

	/** Whether the surface rests open (bottom view shown) or closed. */
	private boolean open;

	/** Whether a drag has started moving the surface away from its resting place. */
	private boolean moving;

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Swipe attributes in attrs, such as the drag edge and show mode, are not read here, unlike
	 * the library, which takes them from the layout XML.
	 */
	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	private int getDragDistance() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	public boolean isOpen() {
		return open;
	}

	/** Opens, smoothly or at once; with notify false the listeners are not called. */
	public void open(boolean smooth, boolean notify) {
		moveTo(true, smooth, notify);
	}

	/** Slides the surface back over the bottom view. */
	public void close() {
		close(true, true);
	}

	/** Closes, smoothly or at once; with notify false the listeners are not called. */
	public void close(boolean smooth, boolean notify) {
		moveTo(false, smooth, notify);
	}

	private void moveTo(boolean toOpen, boolean smooth, boolean notify) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		if (notify && toOpen != open) {
			notifyStart(toOpen);
		}
		int left = getPaddingLeft() - (toOpen ? getDragDistance() : 0);
		if (smooth && isLaidOut(surface) && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			if (isLaidOut(surface)) {
				surface.offsetLeftAndRight(left - surface.getLeft());
			}
			if (notify) {
				settle(toOpen);
			} else {
				open = toOpen;
				moving = false;
			}
		}
	}

	private static boolean isLaidOut(View view) {
		return view.getWidth() > 0 && view.getHeight() > 0;
	}

	private void notifyStart(boolean toOpen) {
		if (moving) {
			return;
		}
		moving = true;
		for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
			if (toOpen) {
				l.onStartOpen(this);
			} else {
				l.onStartClose(this);
			}
		}
	}

	private void settle(boolean nowOpen) {
		boolean changed = nowOpen != open || moving;
		open = nowOpen;
		moving = false;
		if (!changed) {
			return;
		}
		for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
			if (nowOpen) {
				l.onOpen(this);
			} else {
				l.onClose(this);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		if (bottomView != null) {
			int width = getWidth() - getPaddingRight();
			bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width,
					bottomView.getBottom());
		}
		View surface = getSurfaceView();
		if (surface != null && !moving) {
			surface.offsetLeftAndRight((open ? -getDragDistance() : 0) - surface.getLeft() + getPaddingLeft());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getBottomView() == null) {
			return super.onInterceptTouchEvent(ev);
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getBottomView() == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getSurfaceView();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getDragDistance();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int min = getPaddingLeft() - getDragDistance();
			return Math.max(min, Math.min(left, getPaddingLeft()));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return child.getTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (dx != 0) {
				notifyStart(dx < 0);
			}
			for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
				l.onUpdate(SwipeLayout.this, left - getPaddingLeft(), top - getPaddingTop());
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
				l.onHandRelease(SwipeLayout.this, xvel, yvel);
			}
			int distance = getDragDistance();
			int shown = getPaddingLeft() - releasedChild.getLeft();
			boolean toOpen = xvel < 0 || (xvel == 0 && shown > distance / 2);
			if (dragHelper.settleCapturedViewAt(toOpen ? getPaddingLeft() - distance : getPaddingLeft(),
					releasedChild.getTop())) {
				ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE && moving) {
				View surface = getSurfaceView();
				settle(surface != null && surface.getLeft() < getPaddingLeft());
			}
		}
	}
}
