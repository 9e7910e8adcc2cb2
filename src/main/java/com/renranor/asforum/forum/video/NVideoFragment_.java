/*
 * Subclass of NVideoFragment that loads the "pathUrl" argument into videoUrl, binds the base
 * class's view fields from the inflated layout and moves thumbnail work between threads.
 * loadThumbnail is pushed to a background executor and showThumbnail back to the UI thread, so
 * frame extraction stays off the main thread while view updates stay on it. onCreate registers
 * this fragment with its own notifier, and onViewChanged ends by calling refreshControls, which
 * starts the thumbnail flow.
 */
package com.renranor.asforum.forum.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.widget.CustumVideoView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Wires NVideoFragment to its layout, arguments and threading. Views are bound in onViewChanged(),
 * which runs from onViewCreated.
 */
public final class NVideoFragment_
        extends NVideoFragment
        implements HasViews, OnViewChangedListener {


    /**
     * Layout root kept so findViewById can resolve ids; null before onCreateView and after
     * onDestroyView.
     */
    private View rootView;

    /**
     * Per-fragment notifier that collects the listeners registered during onCreate.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes annotationHelper the current notifier so the registration in init_ lands on it;
        // the previous one is restored after super.onCreate so other components keep theirs.
        OnViewChangedNotifier previousContext_ = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        // Runs before super.onCreate, so videoUrl is already set from the arguments when the base
        // class creates.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view; only if it returns null is the
        // layout inflated, with attachToRoot false because the fragment manager attaches it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_n_video, container, false);
        }
        return rootView;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadArguments();
    }

    @Override
    void showThumbnail(final android.graphics.Bitmap bitmap) {
        // The super call is wrapped in a Runnable with 0 ms delay. The view updates run through
        // UiThreadExecutor.runTask, not on the caller's stack.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NVideoFragment_.super.showThumbnail(bitmap);
            }
        }, 0L);
    }

    @Override
    void loadThumbnail(final String videoUrl, final int width, final int height) {
        // Runs the frame extraction through BackgroundExecutor.execute. Any Throwable is passed to the default uncaught
        // handler rather than lost inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NVideoFragment_.super.loadThumbnail(videoUrl, width, height);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // View fields are released after the base teardown so the fragment does not keep the
        // destroyed hierarchy; findViewById returns null from here on.
        super.onDestroyView();
        rootView = null;
        videoView = null;
        progressContainer2 = null;
        errorText = null;
        videoLayout = null;
        thumbnailImg = null;
        playButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the HasViews source, now that rootView exists.
        annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public View findViewById(int id) {
        // Searches only within rootView, so lookups before onCreateView return null.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoView = (CustumVideoView) hasViews.findViewById(R.id.video_view);
        progressContainer2 = (LinearLayout) hasViews.findViewById(R.id.progress_container);
        errorText = (TextView) hasViews.findViewById(R.id.error_text);
        videoLayout = (RelativeLayout) hasViews.findViewById(R.id.video_layout);
        thumbnailImg = (ImageView) hasViews.findViewById(R.id.thumbnail_img);
        playButton = (ImageButton) hasViews.findViewById(R.id.play_btn);
        // The click handler is attached only if the layout contains play_btn.
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NVideoFragment_.this.showVideo();
                }
            });
        }
        // Called last, after every field is assigned, because it reads playButton and
        // progressContainer2.
        refreshControls();
    }

    /**
     * Leaves videoUrl unchanged when there are no arguments or no "pathUrl" key; in that case
     * refreshControls keeps the play button hidden.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("pathUrl")) {
                videoUrl = args.getString("pathUrl");
            }
        }
    }
}
