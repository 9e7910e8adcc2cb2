/*
 * Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe 1.2.x), which no registry serves:
 * a BaseAdapter whose rows hold a SwipeLayout. A row is built once by generateView and bound by
 * fillValues on every getView; at most one row is open at a time (the library's single mode),
 * and a recycled row shows the open state of the position it is bound to.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	private static final int NONE = -1;

	/** The position whose row is open, or NONE. */
	private int openPosition = NONE;

	private SwipeLayout openLayout;

	/** The id of the SwipeLayout in the row built for that position. */
	public abstract int getSwipeLayoutResourceId(int position);

	/** Builds a new row; called only when there is no row to recycle. */
	public abstract View generateView(int position, ViewGroup parent);

	/** Binds the row to the data of that position. */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		if (swipeLayout != null) {
			PositionListener tracker = (PositionListener) swipeLayout.getTag(getSwipeLayoutResourceId(position));
			if (tracker == null) {
				tracker = new PositionListener();
				swipeLayout.addSwipeListener(tracker);
				swipeLayout.setTag(getSwipeLayoutResourceId(position), tracker);
			}
			tracker.position = position;
			boolean open = openPosition == position;
			if (open) {
				openLayout = swipeLayout;
			} else if (openLayout == swipeLayout) {
				openLayout = null;
			}
			// a recycled row takes the state of its new position at once, silently
			if (swipeLayout.isOpen() != open) {
				if (open) {
					swipeLayout.open(false, false);
				} else {
					swipeLayout.close(false, false);
				}
			}
		}
		fillValues(position, v);
		return v;
	}

	private class PositionListener extends SimpleSwipeListener {

		int position;

		@Override
		public void onStartOpen(SwipeLayout layout) {
			if (openLayout != null && openLayout != layout) {
				openLayout.close();
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			openPosition = position;
			openLayout = layout;
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (openPosition == position) {
				openPosition = NONE;
				openLayout = null;
			}
		}
	}
}
