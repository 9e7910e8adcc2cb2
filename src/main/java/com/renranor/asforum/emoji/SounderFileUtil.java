package com.renranor.asforum.emoji;

import android.os.Environment;

import java.io.File;

/**
 * Recorded voice clips live in one folder on external storage; they are named by file name only.
 */
public class SounderFileUtil {

	/** Full path of the clip with the given file name; the folder is created when missing. */
	public static String getSounderFilePath(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "asforum/sounder");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
