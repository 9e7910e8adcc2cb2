/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * carries a map of values for PrefsHelper.edit2/save and writes it into a SharedPreferences.Editor.
 */
package com.zhl.library.util;

import android.content.SharedPreferences;

import java.util.Map;

public class EditorCallback {

	private final Map<String, Object> values;

	public EditorCallback(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * Puts every entry: a Boolean as a boolean, a null value removes the key, anything else is
	 * stored as its String.valueOf text (so PrefsHelper.get(file, key, 0) reads it back as a String).
	 */
	public void onEdit(SharedPreferences.Editor editor) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				editor.remove(entry.getKey());
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else {
				editor.putString(entry.getKey(), String.valueOf(value));
			}
		}
	}
}
