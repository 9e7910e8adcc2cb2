/*
 * Decodes a GIF stream with GifDecoder into an AnimationDrawable. Each frame is sized to a square
 * of 25 * density pixels, and the class keeps its own frame cursor. Callers step the cursor with
 * nextFrame, which wraps around and notifies the listener. They then read currentFrame and
 * getFrameDuration for the frame that is now current.
 */
package com.renranor.asforum.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedFrameDrawable extends AnimationDrawable {
	/**
	 * Cursor into the decoded frames. It starts at the first frame and is only moved by nextFrame.
	 */
	private int frameIndex = 0;

	public interface FrameListener {

		void onFrame();
	}

	public AnimatedFrameDrawable(float density, InputStream is, FrameListener listener) {
		this.listener = listener;
		GifDecoder decoder = new GifDecoder();
		decoder.readStream(is);

		for (int i = 0; i < decoder.getFrameCount(); i++) {
			Bitmap frame = decoder.getFrame(i);
			BitmapDrawable drawable = new BitmapDrawable(frame);
			// With density 2.0 each frame is 50 by 50 pixels.
			drawable.setBounds(0, 0, (int) (25 * density), (int) (25 * density));

			addFrame(drawable, decoder.getDelay(i));
			// just use the bounds from the first drawable
			if (i == 0) {
				// The container takes the same square as its frames.
				setBounds(0, 0, (int) (25 * density), (int) (25 * density));
			}
		}
	}

	private FrameListener listener;

	public void nextFrame() {
		// Wraps around: with 3 frames, index 2 steps to 0. This needs at least one decoded frame,
		// since the modulo divides by the frame count.
		frameIndex = (frameIndex + 1) % getNumberOfFrames();
		if (listener != null) {
			listener.onFrame();
		}
	}

	public int getFrameDuration() {
		return getDuration(frameIndex);
	}

	public Drawable currentFrame() {
		return getFrame(frameIndex);
	}
}
