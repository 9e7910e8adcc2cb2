/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * a tagged logger over android.util.Log; info and debug go silent after setDebug(false),
 * errors are always logged.
 */
package com.zhl.library.handler;

import android.util.Log;

public class TagLogger {

	private static boolean debug = true;

	private final String tag;

	private TagLogger(String tag) {
		this.tag = tag;
	}

	public static TagLogger getInstance(String tag) {
		return new TagLogger(tag);
	}

	public static void setDebug(boolean debug) {
		TagLogger.debug = debug;
	}

	public void info(Object msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public void debug(String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public void errorLog(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void error(Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
