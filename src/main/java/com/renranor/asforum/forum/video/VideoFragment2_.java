package com.renranor.asforum.forum.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renranor.asforum.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * Adds VideoFragment2's layout, arguments and a builder. setupPlayer runs as soon as the view is
 * bound.
 */
public final class VideoFragment2_ extends VideoFragment2 implements org.androidannotations.api.b.a_2, b {

    public static VideoFragment2Builder builder() {
        return new VideoFragment2Builder();
    }

    private View rootView;

    private final c annotationHelper = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. The earlier value is restored afterwards.
        c previousContext = c.a(annotationHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to fragment_nvideo only when the base class returns no view.
            rootView = inflater.inflate(R.layout.fragment_nvideo, container, false);
        }
        return rootView;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        c.a((b) this);
        loadArguments();
    }

    @Override
    void loadThumbnail(final String videoUrl, final int width, final int height) {
        // The "getVideoThumbnail" id is the one onDestroy passes to a_2.a. Keep them in step if
        // either changes.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.a_3("getVideoThumbnail", 0L, "") {
            @Override
            public void a() {
                try {
                    VideoFragment2_.super.loadThumbnail(videoUrl, width, height);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The player reference is cleared along with the view. Handler code reaching it after this
        // point would find null.
        videoPlayer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationHelper.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void a(org.androidannotations.api.b.a_2 hasViews) {
        // setupPlayer depends on videoPlayer, so it runs only after this assignment.
        videoPlayer = (JCVideoPlayerStandard) hasViews.findViewById(R.id.jc_video);
        setupPlayer();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The key must match VideoFragment2Builder.setPathUrl.
            if (args.containsKey("pathUrl")) {
                videoUrl = args.getString("pathUrl");
            }
        }
    }

    /**
     * Builds a VideoFragment2_ with its URL stored in the argument Bundle. The fragment then reads
     * it in onCreate.
     */
    public static class VideoFragment2Builder extends org.androidannotations.api.a.c<VideoFragment2Builder, VideoFragment2> {

        @Override
        public VideoFragment2 a() {
            VideoFragment2_ fragment_ = new VideoFragment2_();
            fragment_.setArguments(a);
            return fragment_;
        }

        /**
         * Stored under "pathUrl", the same key loadArguments reads.
         */
        public VideoFragment2Builder setPathUrl(String pathUrl) {
            a.putString("pathUrl", pathUrl);
            return this;
        }

    }
}
