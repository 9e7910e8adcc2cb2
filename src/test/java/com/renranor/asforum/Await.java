package com.renranor.asforum;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.renranor.asforum.widget.BannerView;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds (at most 20 s): the backend replies on a worker thread. */
public final class Await {

	private Await() {
	}

	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper until the app's background tasks have ended and their replies reached the screen. */
	public static void settled() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
		until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Ends what a test leaves running: the app's background requests, then the auto-scroll timers of
	 * the banners on its screens, which never stop by themselves. Else their late messages would
	 * lay out old screens during the next test's start, before its application exists.
	 */
	public static void ended() throws ReflectiveOperationException, InterruptedException {
		settled();
		Field timer = BannerView.class.getDeclaredField("scheduler");
		timer.setAccessible(true);
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			stopBanners(window, timer);
		}
	}

	private static void stopBanners(View view, Field timer) throws ReflectiveOperationException, InterruptedException {
		if (view instanceof BannerView && timer.get(view) != null) {
			ScheduledExecutorService scheduler = (ScheduledExecutorService) timer.get(view);
			scheduler.shutdownNow();
			scheduler.awaitTermination(1, TimeUnit.SECONDS);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				stopBanners(((ViewGroup) view).getChildAt(i), timer);
			}
		}
	}
}
