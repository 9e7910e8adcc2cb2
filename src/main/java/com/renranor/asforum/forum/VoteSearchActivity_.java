/*
 * Prepares the applicant-search screen on top of VoteSearchActivity. Creation injects the school,
 * server, user and loading-dialog objects and reads the vote area and search term from the intent.
 * Setting the layout then fires onViewChanged, which binds the views, hooks the search and back
 * buttons and calls setupViews, so everything that setupViews and its first search need is already
 * in place. Both server requests are overridden to run as background tasks named "VoteSearch" and
 * "Votepost", the ids onDestroy cancels, and IntentBuilder_ writes the extras under the keys
 * readIntentExtras reads.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ApplicantBean;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoteSearchActivity_
    extends VoteSearchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during creation; each setContentView overload notifies it, so
     * view fields follow the current content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Launch entry point; setupViews uses both voteArea and searchStr from this builder for the
     * first request.
     */
    public static VoteSearchActivity_.IntentBuilder_ intent(Context context) {
        return new VoteSearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped so that registrations from init_ and the parent's
        // onCreate go to this instance, then restored. The layout is set afterwards, so
        // onViewChanged fires only once injected fields and extras are ready.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_search_vote);
    }

    private void init_(Bundle savedInstanceState) {
        // Without this registration the notification from setContentView would reach no listener
        // and the view fields would stay null.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        serverDao = ServerDao_.getInstance_(this);
        loginInfo = SingletonUserInfoEntity.getInstance(this);
        progressDialog = RotatingLoadingDialog.create(this);
        // Extras are read before any view exists, so setupViews can put searchStr into the search
        // box.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes voteArea and searchStr but starts no search by itself.
        readIntentExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for ids missing from activity_search_vote; setupViews calls
        // methods on all three views, so these ids must be present.
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        searchEdit = ((EditText) hasViews.findViewById(R.id.edt_search));
        gridView = ((GridView) hasViews.findViewById(R.id.gridView));
        {
            View view = hasViews.findViewById(R.id.right_btn);
            View view_left_button_click = hasViews.findViewById(R.id.left_btn);
            // right_btn searches with the typed text and left_btn closes the screen; each is wired
            // only when its view exists.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteSearchActivity_ .this.onSearch();
                    }

                }
                );
            }
            if (view_left_button_click!= null) {
                view_left_button_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteSearchActivity_ .this.onBack();
                    }

                }
                );
            }
        }
        // Runs after binding because it uses all three views and then sends the first search.
        setupViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("voteareaBean")) {
                voteArea = ((VoteareaBean)(extras_.getSerializable("voteareaBean")));
            }
            // searchStr is read with getString; an absent key leaves the field null, and
            // setupViews still puts it into the box and searches for it.
            if (extras_.containsKey("searchStr")) {
                searchStr = extras_.getString("searchStr");
            }
        }
    }

    @Override
    void searchApplicants(final String searchText) {
        // The parameter is final so the task can capture it. The "VoteSearch" id lets onDestroy
        // cancel a pending search, and any Throwable goes to the default uncaught-exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("VoteSearch", 0L, "") {

            @Override
            public void execute() {
                try {
                    VoteSearchActivity_ .super.searchApplicants(searchText);
                } catch (
                    Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void submitVote(final ApplicantBean applicant) {
        // Same pattern under the "Votepost" id, so leaving the screen can cancel a vote that has
        // not yet been sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Votepost", 0L, "") {

            @Override
            public void execute() {
                try {
                    VoteSearchActivity_ .super.submitVote(applicant);
                } catch (
                    Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<VoteSearchActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VoteSearchActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher precedence is support fragment, framework fragment, Activity, then any
            // other Context. Only the first three deliver a result; the last uses startActivity
            // and ignores requestCode. Options are passed only on API 16 and up, and never through
            // the support fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public VoteSearchActivity_.IntentBuilder_ voteArea(VoteareaBean voteArea) {
            return super.extra("voteareaBean", voteArea);
        }

        public VoteSearchActivity_.IntentBuilder_ searchStr(String searchStr) {
            // Stored as a String extra, which matches the getString call in readIntentExtras.
            return super.extra("searchStr", searchStr);
        }

    }

}
