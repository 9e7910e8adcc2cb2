/*
 * Provides the runnable form of the post-editing screen: before the parent's onCreate it fills in
 * the server access object, the selected-school entity, a loading dialog, the user info singleton
 * and the section id and name from the intent. After the layout is set, it binds the views,
 * attaches the click handlers and then calls initViews. requestModuleList and submitPost are moved
 * onto BackgroundExecutor tasks, and results for request codes 2 and 3 are sent to the image and
 * video handlers. The nested builder creates the intent that opens this screen with the section
 * extras.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the parent's package-visible fields and hooks, so the parent code only works
 * when the screen is opened through this class.
 */
public final class PostForumActivity_ extends PostForumActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; every setContentView overload fires it, and that is the
     * only path into onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PostForumActivity_() {
    }

    /**
     * Entry point for callers: the builder targets PostForumActivity_, so the parent class is
     * never launched directly.
     */
    public static PostForumActivityBuilder newBuilder(Context context) {
        return new PostForumActivityBuilder(context);
    }

    /**
     * Runs while this instance's notifier is installed, which is why registerOnViewChangedListener
     * attaches this activity to its own notifier and not to a shared one.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        schoolEntity = SelectedSchoolEntity_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        readIntentExtras();
    }

    /**
     * A field is assigned only when its key is present, so a missing extra leaves the earlier
     * value in place rather than setting it to null.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("section_id")) {
                sectionId = ((String) extras_.getString("section_id"));
            }
            if (extras_.containsKey("section_name")) {
                sectionName = ((String) extras_.getString("section_name"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for any id the current layout lacks, so each listener below is
        // attached only when its view was found.
        recordContainer = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        contentLayout = ((View) hasViews.findViewById(R.id.left_btn));
        titleBar = ((View) hasViews.findViewById(R.id.right_btn));
        titleText = ((TextView) hasViews.findViewById(R.id.title_tv));
        publishText = ((TextView) hasViews.findViewById(R.id.right_tv));
        moduleSpinner = ((Spinner) hasViews.findViewById(R.id.spinner_type));
        imageGrid = ((NoScrollGridView) hasViews.findViewById(R.id.noScrollgridview));
        deleteVideoButton = ((ImageButton) hasViews.findViewById(R.id.play_btn));
        addVideoButton = ((ImageButton) hasViews.findViewById(R.id.add_btn));
        voiceIcon = ((ImageView) hasViews.findViewById(R.id.yuying_play));
        videoThumb = ((ImageView) hasViews.findViewById(R.id.thumbnail_img));
        voicePreview = ((ImageView) hasViews.findViewById(R.id.recordVoice_img));
        contentEdit = ((EditText) hasViews.findViewById(R.id.edt_content));
        titleEdit = ((EditText) hasViews.findViewById(R.id.edt_title));
        View view_audio_play = (View)hasViews.findViewById(R.id.record_layout);
        // A tap on the view bound from R.id.right_btn runs validation and publishing.
        if (titleBar!= null) {
            titleBar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    validateAndPublish();
                }

            }
            );
        }
        if (view_audio_play!= null) {
            view_audio_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVoiceClick();
                }

            }
            );
        }
        if (addVideoButton!= null) {
            addVideoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startVideoRecord();
                }

            }
            );
        }
        if (deleteVideoButton!= null) {
            deleteVideoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    deleteVideo();
                }

            }
            );
        }
        if (videoThumb!= null) {
            videoThumb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    showVideoFragment();
                }

            }
            );
        }
        if (contentLayout!= null) {
            contentLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    exitPage();
                }

            }
            );
        }
        // The tapped grid position is passed unchanged to startImagePick, so the parent decides
        // what each cell index means.
        if (imageGrid!= null) {
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startImagePick(position);
                }

            }
            );
        }
        // Called last, so initViews sees every field assigned above.
        initViews();
    }

    @Override
    void requestModuleList() {
        // Runs the parent's body on a background thread under task id "GetPlateList" with no delay
        // and no serial queue, so the parent body must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("GetPlateList", 0, "") {


            @Override
            public void execute() {
                try {
                    PostForumActivity_.super.requestModuleList();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler rather
                    // than escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void submitPost() {
        // Same pattern as requestModuleList, under task id "PublishNate".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("PublishNate", 0, "") {


            @Override
            public void execute() {
                try {
                    PostForumActivity_.super.submitPost();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes other than 2 and 3 are handled only by the superclass call above.
        switch (requestCode) {
            case  (2):
                onImagesResult(resultCode, data);
                break;
            case  (3):
                onVideoResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is swapped out and restored after super.onCreate, so the
        // listener registered in init_ lands on this activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the overridden setContentView fires onViewChanged once
        // the parent's onCreate has returned.
        setContentView(R.layout.activity_postforum);
    }

    /**
     * Each overload calls super first so the views exist before listeners are notified.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    /**
     * Re-reads the extras, so a replacement intent can update sectionId and sectionName.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builder that stores section_id and section_name as intent extras, which readIntentExtras
     * reads back under the same keys.
     */
    public static class PostForumActivityBuilder
        extends ActivityIntentBuilder<PostForumActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public PostForumActivityBuilder(Context context) {
            super(context, PostForumActivity_.class);
        }

        public PostForumActivityBuilder setSectionId(String sectionId) {
            return ((PostForumActivityBuilder) super.extra("section_id", sectionId));
        }

        public PostForumActivityBuilder setSectionName(String sectionName) {
            return ((PostForumActivityBuilder) super.extra("section_name", sectionName));
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target is picked in this order: support fragment, then platform fragment,
            // then activity context, then plain context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes an options Bundle exists only from API 16, so older
                    // devices drop lastOptions.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat handles the options bundle across API levels when the context
                    // is an Activity.
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain startActivity is used.
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned regardless of which launch path ran above.
            return new PostActivityStarter(context);
        }

    }

}
