/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * cache directory, recursive delete and human-readable size.
 */
package com.zhl.library.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	/** The external cache dir: the folder the settings screen measures (getExternalCacheDir) and clears. */
	public static File getDiskCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	/**
	 * Deletes a file. A directory is deleted with everything in it when recursive is true;
	 * otherwise only if it is empty.
	 */
	public static void deleteFile(File file, boolean recursive) {
		if (file == null || !file.exists()) {
			return;
		}
		if (recursive && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child, true);
				}
			}
		}
		file.delete();
	}

	/** Total size of a file or of everything in a directory, as "0B", "12.5KB", "3.02MB", "1.1GB". */
	public static String getFileSize(File file) {
		return formatSize(sizeOf(file));
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
