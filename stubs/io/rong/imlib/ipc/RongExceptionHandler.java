/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public RongExceptionHandler(Context context) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("RongExceptionHandler", "uncaught", error);
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
