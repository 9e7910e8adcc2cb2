package com.renranor.asforum.usercenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.MallScreens;

/** The rows a list shows (a pull-to-refresh list counts its loading header and footer first). */
final class UserListRows {

	private UserListRows() {
	}

	/** The view of the host's fragment of that class (a tab of a pager). */
	static View viewOf(FragmentActivity host, Class<? extends Fragment> type) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static ListView list(View v) {
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** The first row whose view id shows that text, or -1. */
	static int find(ListView lv, int id, String shown) {
		for (int i = 0; i < count(lv); i++) {
			if (shown.equals(text(lv, i, id))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row as the list reports it: the position counts the header. */
	static void tap(ListView lv, int i) {
		MallScreens.tap(lv, lv.getHeaderViewsCount() + i);
	}

	/** Row i as the list shows it on screen. */
	static View shown(ListView lv, int i) {
		return MallScreens.shown(lv, lv.getHeaderViewsCount() + i);
	}
}
