package com.renranor.asforum.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class WatermarkUtil {

	/**
	 * A copy of src with the watermark drawn in its bottom right corner, paddingRight and
	 * paddingBottom dp away from the edges. src itself is left as it is.
	 */
	public static Bitmap addWatermark(Context context, Bitmap src, Bitmap watermark, int paddingRight,
			int paddingBottom) {
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - (int) (paddingRight * density + 0.5f),
				src.getHeight() - watermark.getHeight() - (int) (paddingBottom * density + 0.5f), null);
		return result;
	}
}
