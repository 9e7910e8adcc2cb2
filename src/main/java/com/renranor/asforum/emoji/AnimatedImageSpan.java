package com.renranor.asforum.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

/**
 * Draws whatever frame an AnimatedFrameDrawable currently points at. b must be of that type, or
 * the first tick or draw fails the cast.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private Drawable drawable;

	public AnimatedImageSpan(Drawable b, final TextView textView) {
		drawable = b;

		// The Handler binds to the constructing thread's Looper, so the span must be built on a
		// thread that has one.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Stops once the text view has left its window or shows other text, so that nothing
				// keeps the span, its drawable and the view alive.
				CharSequence shown = textView.getText();
				if (textView.getWindowToken() == null || !(shown instanceof Spanned)
						|| ((Spanned) shown).getSpanStart(AnimatedImageSpan.this) < 0) {
					return;
				}
				((AnimatedFrameDrawable) drawable).nextFrame();

				// Otherwise reposts itself after each step. The delay is the duration of the frame just
				// advanced to.
				handler.postDelayed(this, ((AnimatedFrameDrawable) drawable).getFrameDuration());
			}
		});
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// Puts the frame's bottom on the line bottom. Baseline alignment then raises it by the
		// font descent.
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}

		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public Drawable getDrawable() {
		return ((AnimatedFrameDrawable) drawable).currentFrame();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();

		if (fm != null) {
			// The image sits wholly above the baseline. For example, a 50 px frame gives ascent
			// -50 and width 50.
			fm.ascent = -rect.bottom;
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return rect.right;
	}
}
