/*
 * Holds static name, path and key lists plus flags, and decodes an image file downsampled to at
 * most 1000 pixels per side. decodeSampled opens the file twice. The first pass reads only the
 * dimensions, and the second decodes with a power-of-two sample size.
 */
package com.renranor.asforum.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceImageLoader {

	public static int index = 0;

	public static boolean enabled = true;

	public static ArrayList<Object> objects = new ArrayList<Object>();

	public static List<String> names = new ArrayList<String>();

	public static List<String> paths = new ArrayList<String>();

	public static ArrayList<String> keys = new ArrayList<String>();

	public static Bitmap decodeSampled(String path) throws IOException {
		Bitmap bm = null;

		BufferedInputStream b = new BufferedInputStream(new FileInputStream(new File(path)));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(b, null, options);
		b.close();

		int scale = 0;
		// Each step halves both sides: 1800x1800 gives scale 1 (900x900).
		while ((options.outWidth >> scale) > 1000 || (options.outHeight >> scale) > 1000) {
			scale++;
		}

		b = new BufferedInputStream(new FileInputStream(new File(path)));
		// scale 1 gives inSampleSize 2, and an image already within 1000 pixels gives 1.
		options.inSampleSize = (int) Math.pow(2.0D, scale);
		options.inJustDecodeBounds = false;
		// Reuses the options with bounds-only turned off. Returns null for data that can't be
		// decoded.
		bm = BitmapFactory.decodeStream(b, null, options);
		b.close();

		return bm;
	}
}
