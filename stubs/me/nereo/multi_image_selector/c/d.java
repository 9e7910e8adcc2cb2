/*
 * Stand-in for the video helper of the MultiImageSelector fork the app used (its utils package,
 * ProGuard-named c.d), which no registry serves: a video thumbnail of a given size.
 */
package me.nereo.multi_image_selector.c;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class d {

	/**
	 * A frame of the video at that path, cropped and scaled to width x height; kind is
	 * MediaStore.Video.Thumbnails.MINI_KIND or MICRO_KIND. Null when no frame can be read.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap a(String videoPath, int width, int height, int kind) {
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (frame == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
