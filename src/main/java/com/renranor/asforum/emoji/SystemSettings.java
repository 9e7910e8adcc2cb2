/*
 * Reads and writes string settings in the "SystemSetting" preferences under the key
 * "stuType-sort". When the stored value is empty, getSetting returns a default chosen by stuType
 * alone. stuType "6" gives "5"; "1", "2" or "3" give "1"; "10" gives a fixed address; anything
 * else gives "0".
 */
package com.renranor.asforum.emoji;

import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.util.StringUtils;

public class SystemSettings {
	public static String getSetting(String stuType, String sort) {
		// stuType "2" with sort "3" gives the key "2-3".
		String name = stuType + "-" + sort;
		String value = (String) PrefsHelper.get("SystemSetting", name, 0);
		// The defaults ignore sort, so every sort of one stuType shares the same default.
		if (StringUtils.isEmpty(value)) {
			if ("6".equals(stuType)) {
				return "5";
			} else if ("1".equals(stuType) || "2".equals(stuType)
					|| "3".equals(stuType)) {
				return "1";
			} else if ("10".equals(stuType)) {
				return "http://203.0.113.10/wbbs/wbbs.html";
			}
			return "0";
		} else {
			return value;
		}
	}

	public static void putSetting(String stuType, String sort, String value) {
		String name = stuType + "-" + sort;
		PrefsHelper.put("SystemSetting", name, value);
	}
}
