/*
 * Subclass of VideoFragment2 that inflates fragment_nvideo, reads the "pathUrl" argument, binds
 * the player view and runs thumbnail loading on a background executor. onCreate registers this
 * fragment with its notifier and loads the arguments, and onViewCreated then triggers
 * onViewChanged, which binds videoPlayer and calls setupPlayer. builder() returns a builder that
 * stores the URL under the same key loadArguments reads.
 */
package com.renranor.asforum.forum.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renranor.asforum.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFragment2_ extends VideoFragment2 implements HasViews, OnViewChangedListener {

    public static VideoFragment2Builder builder() {
        return new VideoFragment2Builder();
    }

    private View rootView;

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside initAnnotations attaches to
        // it, then restores the previous one after super.onCreate.
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated without attaching; the fragment manager adds it to container.
            rootView = inflater.inflate(R.layout.fragment_nvideo, container, false);
        }
        return rootView;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadArguments();
    }

    @Override
    void loadThumbnail(final String videoUrl, final int width, final int height) {
        // The "getVideoThumbnail" id is the one onDestroy passes to BackgroundExecutor.cancelAll. Keep them in step if
        // either changes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getVideoThumbnail", 0L, "") {
            @Override
            public void execute() {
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
        // Nulling videoPlayer makes the handler in VideoFragment2 skip any later thumbnail update.
        videoPlayer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before setupPlayer, which calls setUp on it directly.
        videoPlayer = (JCVideoPlayerStandard) hasViews.findViewById(R.id.jc_video);
        setupPlayer();
    }

    /**
     * videoUrl stays null if no "pathUrl" argument was given.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("pathUrl")) {
                videoUrl = args.getString("pathUrl");
            }
        }
    }

    /**
     * Builds VideoFragment2_ instances, so the returned VideoFragment2 always carries this wiring;
     * args is the Bundle inherited from FragmentBuilder.
     */
    public static class VideoFragment2Builder extends FragmentBuilder<VideoFragment2Builder, VideoFragment2> {

        @Override
        public VideoFragment2 build() {
            VideoFragment2_ fragment_ = new VideoFragment2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the URL under "pathUrl", the key loadArguments reads during onCreate.
         */
        public VideoFragment2Builder setPathUrl(String pathUrl) {
            args.putString("pathUrl", pathUrl);
            return this;
        }

    }
}
