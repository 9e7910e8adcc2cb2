package com.renranor.asforum.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renranor.asforum.R;

/**
 * Loads pictures (server URLs, local file paths, drawable ids) into image views through Glide.
 * Each instance is bound to the lifecycle of the context or fragment it was obtained for.
 */
public class ImageLoader {
	private RequestManager requestManager;

	private ImageLoader(RequestManager requestManager) {
		this.requestManager = requestManager;
	}

	public static ImageLoader getInstance(Context context) {
		return new ImageLoader(Glide.with(context));
	}

	public static ImageLoader getInstance(Fragment fragment) {
		return new ImageLoader(Glide.with(fragment));
	}

	/** Shows empty_photo while loading and when the picture cannot be loaded. */
	public void load(String url, ImageView imageView) {
		requestManager.load(url).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(imageView);
	}

	public void load(int resId, ImageView imageView) {
		requestManager.load(resId).into(imageView);
	}

	/**
	 * Shows the whole picture across the view's width; the view's height follows the picture's
	 * aspect ratio. The placeholder shows while loading and when the picture cannot be loaded.
	 */
	public void loadFitWidth(String url, int placeholderResId, final ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		requestManager.load(url).asBitmap().placeholder(placeholderResId).error(placeholderResId)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onLoadStarted(Drawable placeholder) {
						imageView.setImageDrawable(placeholder);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						imageView.setImageDrawable(errorDrawable);
					}

					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// Not laid out yet: the pictures fill the screen's width.
						int width = imageView.getWidth() > 0 ? imageView.getWidth()
								: imageView.getResources().getDisplayMetrics().widthPixels;
						int height = width * resource.getHeight() / resource.getWidth();
						ViewGroup.LayoutParams params = imageView.getLayoutParams();
						if (params == null) {
							params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
						}
						params.height = height;
						imageView.setLayoutParams(params);
						imageView.setImageBitmap(resource);
					}
				});
	}
}
