/*
 * Shows one image of the pager full screen with pinch zoom. newInstance stores the image address
 * in the arguments and onCreate reads it back. onCreateView wraps the ImageView in a
 * PhotoViewAttacher, and onActivityCreated loads the picture either through Glide or by decoding a
 * local file, chosen by the activity's static imageType. Taps and long presses are forwarded to
 * the host activity, which onAttach requires to implement OnImageActionListener.
 */
package com.renranor.asforum.enlargepicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renranor.asforum.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

    /**
     * Either a network address or a local file path, depending on imageType; null when the
     * fragment was created without arguments.
     */
    private String url;

    private ImageView imageView;

    private PhotoViewAttacher photoView;
    private ProgressBar progressBar;
    private OnImageActionListener listener;

    /**
     * Passing the address through arguments rather than a field lets the framework rebuild the
     * fragment with the same image after recreation.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        // The attacher adds zoom and pan to the ImageView and must be updated whenever the
        // drawable changes, as both loading branches below do.
        photoView = new PhotoViewAttacher(imageView);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v2) {
                // listener is assigned in onAttach, which the framework runs before onCreateView.
                listener.onImageClick();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onImageLongClick();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 100: 网络图片，200: 本地图片
        if (ImagePagerActivity_.imageType == 100) {
            // Glide caches both the source and the resized image on disk and shows empty_photo
            // while loading and on failure; the custom target sets the drawable itself so that
            // photoView.update() can run right after.
            Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo)
                    .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    imageView.setImageDrawable(resource);
                    photoView.update();
                }
            });
        } else if (ImagePagerActivity_.imageType == 200) {
            progressBar.setVisibility(View.VISIBLE);
            // Decoding runs synchronously on the main thread, so the progress bar is shown and
            // hidden within one call; decodeFile returns null when the file cannot be decoded,
            // leaving the view without a bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            photoView.update();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time for any host that does not implement the interface,
            // rather than later on the first tap.
            listener = (OnImageActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnItemPagerClickListener");
        }
    }

    public interface OnImageActionListener {
        void onImageClick();

        void onImageLongClick();
    }
}
