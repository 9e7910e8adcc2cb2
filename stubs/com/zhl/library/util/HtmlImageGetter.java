/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * an Html.ImageGetter for a TextView. Each <img> first shows the placeholder; the picture is
 * downloaded in the background into <cache dir><cacheDirName>/, then swapped in and the
 * TextView laid out again. Pictures already in that cache show at once.
 */
package com.zhl.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {

	private final TextView target;
	private final File cacheDir;
	private final Drawable placeholder;

	public HtmlImageGetter(TextView target, String cacheDirName, Drawable placeholder) {
		this.target = target;
		this.placeholder = placeholder;
		Context context = target.getContext();
		File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		this.cacheDir = new File(base, cacheDirName);
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable drawable = new UrlDrawable();
		if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
			drawable.setInner(placeholder);
			return drawable;
		}
		final File file = new File(cacheDir, Integer.toHexString(source.hashCode()) + "_" + source.length());
		Bitmap cached = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (cached != null) {
			drawable.setInner(new BitmapDrawable(target.getResources(), cached));
			return drawable;
		}
		drawable.setInner(placeholder);
		final String url = source;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, file);
				if (bitmap == null) {
					return;
				}
				target.post(new Runnable() {
					@Override
					public void run() {
						drawable.setInner(new BitmapDrawable(target.getResources(), bitmap));
						// setting the same text again makes the TextView measure the new picture
						target.setText(target.getText());
					}
				});
			}
		}).start();
		return drawable;
	}

	private Bitmap download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			cacheDir.mkdirs();
			File part = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(part.getPath());
			if (bitmap == null) {
				part.delete();
				return null;
			}
			part.renameTo(file);
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Scales to the TextView's content width when wider, keeping the aspect ratio. */
	private void fitBounds(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			width = 0;
			height = 0;
		}
		int maxWidth = target.getWidth() - target.getPaddingLeft() - target.getPaddingRight();
		if (maxWidth > 0 && width > maxWidth) {
			height = height * maxWidth / width;
			width = maxWidth;
		}
		drawable.setBounds(0, 0, width, height);
	}

	/** A drawable whose picture is replaced once the download is done. */
	private class UrlDrawable extends Drawable {

		private Drawable inner;

		void setInner(Drawable inner) {
			this.inner = inner;
			if (inner != null) {
				fitBounds(inner);
				setBounds(inner.getBounds());
			}
			invalidateSelf();
		}

		@Override
		public void draw(Canvas canvas) {
			if (inner != null) {
				inner.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			if (inner != null) {
				inner.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			if (inner != null) {
				inner.setColorFilter(colorFilter);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
