/*
 * Stand-in for the image holder of the MultiImageSelector fork the app used (its utils package,
 * ProGuard-named c.a_2, the classic "Bimp"), which no registry serves. Static state shared by the
 * picker result and the upload code: the chosen paths, the pictures decoded from them so far, and
 * a down-sampling decoder.
 */
package me.nereo.multi_image_selector.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class a_2 {

	/** Longest side, in pixels, of a picture decoded by a(String). */
	private static final int MAX_SIDE = 1000;

	/** How many of the paths in f have been decoded into c ("max"). */
	public static int a = 0;

	/** The pictures decoded from f, in the same order ("bmp"). */
	public static List<Bitmap> c = new ArrayList<Bitmap>();

	/** The chosen picture paths ("drr"). */
	public static ArrayList<String> f = new ArrayList<String>();

	/**
	 * Decodes the picture at that path, halving it (power-of-two sample size) until neither side
	 * exceeds 1000 pixels. Throws IOException when the file can't be read.
	 */
	public static Bitmap a(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
