/*
 * Stand-in for the private com.zhl.library utility library, which no registry serves:
 * a static SharedPreferences facade written from the app's callers. The first argument is
 * the preferences file; the int of get() is the value type (0 String, 1 Integer, 2 Boolean,
 * 3 Float, 4 Long), and a missing key reads "" / 0 / false. edit2 writes a map into the file,
 * save replaces the file's contents with it, clear empties the file.
 */
package com.zhl.library.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.zhl.library.manager.LibraryManager;
import com.zhl.library.util.EditorCallback;

import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

	public static final int TYPE_INT = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_LONG = 4;

	private static SharedPreferences prefs(String file) {
		return LibraryManager.getInstance().getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static Object get(String file, String key, int type) {
		SharedPreferences prefs = prefs(file);
		switch (type) {
		case TYPE_INT:
			return prefs.getInt(key, 0);
		case TYPE_BOOLEAN:
			return prefs.getBoolean(key, false);
		case TYPE_FLOAT:
			return prefs.getFloat(key, 0f);
		case TYPE_LONG:
			return prefs.getLong(key, 0L);
		default:
			return prefs.getString(key, "");
		}
	}

	public static void put(String file, String key, Object value) {
		SharedPreferences.Editor editor = prefs(file).edit();
		putValue(editor, key, value);
		editor.apply();
	}

	private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
	}

	public static Map<String, Object> getAll(String file) {
		return new HashMap<String, Object>(prefs(file).getAll());
	}

	/** Writes every entry of the callback's map into the file; other keys stay. */
	public static void edit2(String file, EditorCallback callback) {
		SharedPreferences.Editor editor = prefs(file).edit();
		callback.onEdit(editor);
		editor.apply();
	}

	/** Replaces the whole file with the entries of the callback's map. */
	public static void save(String file, EditorCallback callback) {
		SharedPreferences.Editor editor = prefs(file).edit();
		editor.clear();
		callback.onEdit(editor);
		editor.apply();
	}

	public static void clear(String file) {
		prefs(file).edit().clear().apply();
	}
}
