package com.renranor.asforum.enlargepicture;

import a.a.a.a.d;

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

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.a.b;
import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.b.g;
import com.renranor.asforum.R;

public class ImageDetailFragment extends Fragment {

    private String url;

    private ImageView imageView;

    private d photoView;
    private ProgressBar progressBar;
    private OnImageActionListener listener;

    /**
     * The URL travels in the arguments bundle so it survives the fragment being recreated by the
     * FragmentManager.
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
        // url stays null when no arguments were set.
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        photoView = new d(imageView);
        photoView.a(new d.d_2() {
            @Override
            public void a(View view, float v, float v2) {
                // listener is assigned in onAttach, which runs before onCreateView, so it is
                // non-null here.
                listener.onImageClick();
            }
        });
        photoView.a(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onImageLongClick();
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // imageType is read from the shared static field. Values other than 100 and 200 leave the
        // image empty.
        super.onActivityCreated(savedInstanceState);
        // 100: 网络图片，200: 本地图片
        if (ImagePagerActivity_.imageType == 100) {
            e_2.a(this).a(url).a(DiskCacheStrategy.ALL)
                    .a(R.drawable.empty_photo).b(R.drawable.empty_photo)
                    .a(new g<b>() {
                @Override
                public void a(b resource, c<? super b> animation) {
                    imageView.setImageDrawable(resource);
                    photoView.j();
                }
            });
        } else if (ImagePagerActivity_.imageType == 200) {
            progressBar.setVisibility(View.VISIBLE);
            // decodeFile returns null for a missing or undecodable file, which leaves the view
            // blank. Decoding runs on the main thread.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            photoView.j();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnImageActionListener, or attaching fails with
            // ClassCastException.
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
