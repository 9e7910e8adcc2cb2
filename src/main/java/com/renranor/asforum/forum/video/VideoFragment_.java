/*
 * Subclass of VideoFragment that inflates fragment_video, reads the "videoPath" argument and binds
 * the VideoView and close button before calling setupVideo. Instances come from
 * VideoFragmentBuilder, whose setVideoPath writes the key that loadArguments reads.
 */
package com.renranor.asforum.forum.video;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.renranor.asforum.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class VideoFragment_ extends VideoFragment implements HasViews, OnViewChangedListener {

    public static VideoFragmentBuilder builder() {
        return new VideoFragmentBuilder();
    }

    private View rootView;

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is switched to annotationHelper while initAnnotations registers
        // this fragment, then restored.
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        // Runs before super.onCreate so videoPath is set early.
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
        }
        return rootView;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        videoView = null;
        // Released after teardown so the fragment does not hold the destroyed views.
        closeButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once rootView exists, since findViewById depends on it.
        annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoView = (VideoView) hasViews.findViewById(R.id.video_view);
        closeButton = (Button) hasViews.findViewById(R.id.btn_close);
        // setupVideo uses both fields and starts playback at once, so the layout must contain
        // video_view and btn_close.
        setupVideo();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves videoPath null.
            if (args.containsKey("videoPath")) {
                videoPath = args.getString("videoPath");
            }
        }
    }

    public static class VideoFragmentBuilder extends FragmentBuilder<VideoFragmentBuilder, VideoFragment> {

        @Override
        public VideoFragment build() {
            // The builder's args Bundle is attached before the fragment is returned, so onCreate
            // can read it.
            VideoFragment_ fragment_ = new VideoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public VideoFragmentBuilder setVideoPath(String videoPath) {
            args.putString("videoPath", videoPath);
            return this;
        }

    }
}
