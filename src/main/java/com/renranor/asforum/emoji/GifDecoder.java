package com.renranor.asforum.emoji;

import android.graphics.Bitmap;

import java.io.InputStream;

/** Decodes a GIF's frames, with their delays, through Glide's GIF decoder. */
public class GifDecoder {
	/** A frame whose delay is 0 is shown this long (ms), as browsers do. */
	private static final int DEFAULT_DELAY = 100;

	private final com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
			new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
				@Override
				public Bitmap obtain(int width, int height, Bitmap.Config config) {
					return Bitmap.createBitmap(width, height, config);
				}

				@Override
				public void release(Bitmap bitmap) {
				}
			});

	/** Reads the whole stream; returns Glide's status (STATUS_OK or an error status). */
	public int readStream(InputStream is) {
		return decoder.read(is, 0);
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	/**
	 * Glide's decoder steps from frame to frame (after reading it stands at frame 0), so frames are
	 * best taken in order; index must be below getFrameCount().
	 */
	public Bitmap getFrame(int index) {
		while (decoder.getCurrentFrameIndex() != index) {
			decoder.advance();
		}
		return decoder.getNextFrame();
	}

	/** Delay of the frame in milliseconds. */
	public int getDelay(int index) {
		int delay = decoder.getDelay(index);
		return delay > 0 ? delay : DEFAULT_DELAY;
	}
}
