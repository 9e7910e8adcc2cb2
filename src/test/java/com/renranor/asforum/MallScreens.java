package com.renranor.asforum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import forumbackend.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.c.a_2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the screen tests (the mall and curated-shop ones first): the tab the screens start from, texts,
 * typing, taps, toasts, pickers, list rows and stock.
 */
public final class MallScreens {

	private MallScreens() {
	}

	/** A support fragment on screen, like the mall tab, for the builders that start from one. */
	public static Fragment tab() {
		TestBackend.get();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "tab").commitNow();
		return fragment;
	}

	/** A tab's fragment on screen in a host activity, as the home shell's pager shows it. */
	public static <T extends Fragment> T show(T fragment) {
		TestBackend.get();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tab").commitNow();
		return fragment;
	}

	/** The chosen campus (a process singleton) as the lists send it. */
	public static void school(String id) {
		TestBackend.get();
		SelectedSchoolEntity_.getInstance_(RuntimeEnvironment.getApplication()).schoolId = id;
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent of the screen that `from` started last, checked to be of that class. */
	public static Intent started(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return next;
	}

	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return open(type, started(from, type));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Taps the view as a finger would, so it must be on screen: shown, with a visible area in its window. */
	public static void tap(View v) {
		onScreen(v).performClick();
	}

	/** Taps row `position` (headers counted) of the list or grid where it shows on screen. */
	public static void tap(AdapterView<?> list, int position) {
		list.performItemClick(shown(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Row `position` (headers counted) as the list shows it on screen, scrolled into view as a finger would. */
	public static View shown(AdapterView<?> list, int position) {
		ShadowLooper.idleMainLooper();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			ShadowLooper.idleMainLooper();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new AssertionError("row " + position + " is not on screen in " + list);
		}
		return onScreen(row);
	}

	/** The page that the pager shows once a finger has swiped it to item i. */
	public static View page(ViewPager pager, int i) {
		pager.setCurrentItem(i, false);
		ShadowLooper.idleMainLooper();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(c);
			}
		}
		throw new AssertionError("page " + i + " is not on screen");
	}

	/** Draws the screen's frames for a second, as a device does: a pager slides to a new page a frame at a time. */
	public static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
	}

	/** The view, scrolled into view as a finger would, once it is shown with a visible area in its window. */
	private static View onScreen(View v) {
		ShadowLooper.idleMainLooper();
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		ShadowLooper.idleMainLooper();
		Rect visible = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(visible) || visible.isEmpty()) {
			throw new AssertionError("not on screen: " + v + " " + v.getWidth() + "x" + v.getHeight() + " visible " + visible);
		}
		return v;
	}

	/** Row `position` as the screen's adapter binds it, with its handlers. */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Position of the row whose view `id` shows that text. */
	public static int position(AdapterView<?> list, int id, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shown.equals(text(row(list, i), id))) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	/** What the grid's rows show in that text view. */
	public static List<String> rows(AdapterView<?> grid, int textId) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			shown.add(text(row(grid, i), textId));
		}
		return shown;
	}

	/** Scrolls the list (or scroll view) to its end and drags it up by a finger until it loads more. */
	public static void pullUp(PullToRefreshBase<?> pull) {
		pull(pull, true);
	}

	/** Scrolls the list (or scroll view) to its top and drags it down by a finger until it refreshes. */
	public static void pullDown(PullToRefreshBase<?> pull) {
		pull(pull, false);
	}

	private static void pull(PullToRefreshBase<?> pull, boolean up) {
		// a banner that starts sliding just then keeps the drag to itself: the finger tries again
		for (int i = 0; i < 3 && !pull.isRefreshing(); i++) {
			drag(pull, up);
		}
	}

	private static void drag(PullToRefreshBase<?> pull, boolean up) {
		View view = pull.getRefreshableView();
		if (view instanceof AbsListView) {
			((AbsListView) view).setSelection(up ? ((AbsListView) view).getCount() - 1 : 0);
		} else {
			view.scrollTo(0, up ? Math.max(0, ((ViewGroup) view).getChildAt(0).getHeight() - view.getHeight()) : 0);
		}
		// a second lets an auto-scrolling banner above settle, so that it doesn't take the drag
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= 40; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, 50, up ? pull.getHeight() - 1 - i * 10 : 1 + i * 10, 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void awaitToast(String text) throws InterruptedException {
		Await.until(() -> text.equals(toast()));
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row, waits for the wheel picker it opens and confirms the first entries. */
	public static void choose(Activity a, int row) throws InterruptedException {
		PopupWindow before = popup();
		click(a, row);
		Await.until(() -> popup() != before && popup().isShowing());
		tap(popup().getContentView().findViewById(R.id.sure_btn));
	}

	/** Taps the grid's add cell and answers the picture picker with one picture file. */
	public static void pickPicture(Activity a, int grid) throws IOException {
		pickPicture(a, () -> tap((AdapterView<?>) a.findViewById(grid), 0));
	}

	/** Makes the tap that opens the picture picker and answers it with one picture file. */
	public static void pickPicture(Activity a, Runnable tap) throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tap.run();
		Intent picker = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, pickedPicture());
	}

	/** Empties the picker's static picture lists, which a screen left open by an earlier step or test keeps filled. */
	public static void noPickedPictures() {
		a_2.c.clear();
		a_2.f.clear();
		a_2.a = 0;
	}

	/** The picture picker's answer: one new picture file. */
	public static Intent pickedPicture() throws IOException {
		File picture = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath())));
	}

	/** n second-hand items "<name>1".."<name>n" of level-1 category class1 at campus s1 (once). */
	public static void stockGoods(String class1, String name, int n) {
		stockGoods("s1", class1, name, n);
	}

	/** The same at that campus. */
	public static void stockGoods(String school, String class1, String name, int n) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			for (int i = 1; i <= n; i++) {
				Store.Goods g = new Store.Goods();
				g.id = ("s1".equals(school) ? "" : school + "-") + class1 + "-" + i;
				g.ownerId = "u1";
				g.schoolId = school;
				g.title = name + i;
				g.class1 = class1;
				g.time = i;
				store.goods.putIfAbsent(g.id, g);
			}
		}
	}

	/** n special goods "<name>1".."<name>n" of service class sclass, copies of the seeded sg1 (once). */
	public static void stockSpecials(String sclass, String name, int n) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			if (store.find("special", "sclass", sclass) != null) {
				return;
			}
			for (int i = 1; i <= n; i++) {
				Store.Rec s = (Store.Rec) store.find("special", "gid", "sg1").clone();
				s.put("gid", sclass + "-" + i);
				s.put("title", name + i);
				s.put("sclass", sclass);
				s.put("brand", "");
				s.put("zones", "");
				store.tables.get("special").add(s);
			}
		}
	}
}
