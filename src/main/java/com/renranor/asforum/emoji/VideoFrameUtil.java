package com.renranor.asforum.emoji;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public class VideoFrameUtil {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap extractFrame(String path, int timeMs, int flag) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The overload with a header map exists from API 14. Older versions take the plain
			// path.
			if (Build.VERSION.SDK_INT >= 14)
				retriever.setDataSource(path, new HashMap<String, String>());
			else
				retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Return whatever was read so far (null on failure)
		} catch (RuntimeException ex) {
			// Return whatever was read so far (null on failure)
		} finally {
			// Release runs whether or not reading succeeded. Its own failure is ignored so the
			// bitmap is still returned.
			try {
				retriever.release();
			} catch (IOException | RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}
}
