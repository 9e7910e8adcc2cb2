/*
 * Extends VoteareaActivity with the androidannotations wiring it depends on. This covers injecting
 * the selected-school and server instances, reading the section id extra, binding views and click
 * handlers, and running requestVoteSections off the main thread. During onCreate a private
 * OnViewChangedNotifier is swapped in so that this instance registers as its view listener. Each
 * setContentView overload then fires onViewChanged, which looks up views, attaches listeners and
 * calls setupViews. The nested builder creates the launching Intent with the section id and starts
 * the activity from a fragment, an activity or a plain context.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoteareaActivity_ extends VoteareaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Takes this activity's registration in initInjections and is fired by every setContentView
     * overload.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    public static VoteareaIntentBuilder intent(Context context) {
        return new VoteareaIntentBuilder(context);
    }

    /**
     * Fields are injected before super.onCreate runs, so the base class can use selectedSchool,
     * serverDao and voteAreaId from its own onCreate on.
     */
    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        serverDao = ServerDao_.getInstance_(this);
        loadSectionId();
    }

    /**
     * Leaves voteAreaId unchanged when the intent has no extras or no "section_id" key.
     */
    private void loadSectionId() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("section_id")) {
                voteAreaId = extras_.getString("section_id");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view may be missing from the layout, so each listener below is attached only when its
        // view was found.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        View view_ = hasViews.findViewById(R.id.left_btn);
        // 返回
        View view = hasViews.findViewById(R.id.right_btn);
        // 右边button（发帖）
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VoteareaActivity_.this.onBack();
                }

            }
            );
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VoteareaActivity_.this.openSendVote();
                }

            }
            );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked item is cast to VoteareaBean, so the list adapter must hold
                    // VoteareaBean items.
                    VoteareaActivity_.this.openDetail(((VoteareaBean) adapterView.getAdapter().getItem(i)));
                }

            }
            );
        }
        // setupViews runs only after all views are bound and their listeners are set.
        setupViews();
    }

    @Override
    void requestVoteSections() {
        // Runs the base request on a BackgroundExecutor worker with task id "VoteSection", no
        // delay and serial "", so it must not touch views directly; any Throwable goes to the
        // default uncaught handler instead of dying silently on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("VoteSection", 0, "") {


            @Override
            public void execute() {
                try {
                    VoteareaActivity_.super.requestVoteSections();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier comes back after super.onCreate, so only registrations made in
        // between go to lifecycleHelper.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // this class's override notifies lifecycleHelper directly.
        setContentView(R.layout.activity_votearea);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads section_id again so that a replaced intent updates voteAreaId.
        loadSectionId();
    }

    public static class VoteareaIntentBuilder
        extends ActivityIntentBuilder<VoteareaIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public VoteareaIntentBuilder(Context context) {
            super(context, VoteareaActivity_.class);
        }

        /**
         * Stored under the same "section_id" key that loadSectionId reads.
         */
        public VoteareaIntentBuilder setSectionId(String sectionId) {
            return super.extra("section_id", sectionId);
        }

        /**
         * Picks the launcher in this order: support fragment, framework fragment, activity, then
         * any other context. Options are passed only from API 16 on, and a context that is not an
         * activity can only start the activity, with no result for requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
