/*
 * Runnable form of the questionnaire list screen. Before the parent's onCreate, it fills in
 * serverDao and reads the section_id extra. After the layout is set, it binds the list and
 * container, wires back, add and row-tap actions, and calls setUpViews. The parent's
 * requestQuestions is moved onto a BackgroundExecutor task with id "Question", the tag cancelled
 * in onDestroy, and the nested builder creates the launch intent with section_id.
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
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionnaireActivity_ extends QuestionnaireActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier fired by each setContentView overload; it triggers view binding through
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionnaireActivity_() {
    }

    public static QuestionnaireActivityBuilder newBuilder(Context context) {
        return new QuestionnaireActivityBuilder(context);
    }

    /**
     * Fills in serverDao before super.onCreate, and so before the parent's onResume can start a
     * request.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        readIntentExtras();
    }

    /**
     * sectionId is assigned only when section_id is present in the extras.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("section_id")) {
                sectionId = ((String) extras_.getString("section_id"));
            }
        }
    }

    /**
     * Runs after the layout is inflated; onResume follows onCreate, so the views are bound before
     * the first request result arrives.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        View view_left_bommon = (View)hasViews.findViewById(R.id.left_btn);
        View view_right_bommon = (View)hasViews.findViewById(R.id.right_btn);
        if (view_left_bommon!= null) {
            view_left_bommon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishPage();
                }

            }
            );
        }
        // The right button opens the add screen with the current sectionId.
        if (view_right_bommon!= null) {
            view_right_bommon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openAddQuestionnaire();
                }

            }
            );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row object comes from the adapter at the tapped position and is cast to
                    // QuestionnaireBean before openQuestion chooses its screen.
                    openQuestion((QuestionnaireBean) parent.getAdapter().getItem(position));
                }

            }
            );
        }
        // Called after listView and mainLayout are assigned, because setUpViews attaches the
        // adapter to listView.
        setUpViews();
    }

    @Override
    void requestQuestions() {
        // Each call queues a new task with id "Question", no delay and no serial queue, so several
        // quick resumes can queue several requests.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Question", 0, "") {


            @Override
            public void execute() {
                try {
                    QuestionnaireActivity_.super.requestQuestions();
                } catch (Throwable e) {
                    // Throwables reach the default uncaught-exception handler rather than ending
                    // the task silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap during init_ scopes listener registration to this instance, and the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views and calls setUpViews before onResume
        // issues the request.
        setContentView(R.layout.activity_questionnaire);
    }

    /**
     * super runs first so hasViews.findViewById can see the new views when the notifier fires.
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
     * Reads section_id again, so a new intent changes the section later passed to the add screen.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builder that writes the section_id key read by readIntentExtras.
     */
    public static class QuestionnaireActivityBuilder
        extends ActivityIntentBuilder<QuestionnaireActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public QuestionnaireActivityBuilder(Context context) {
            super(context, QuestionnaireActivity_.class);
        }

        public QuestionnaireActivityBuilder setSectionId(String sectionId) {
            return ((QuestionnaireActivityBuilder) super.extra("section_id", sectionId));
        }

        /**
         * Launch target order: support fragment, platform fragment, Activity context, then plain
         * context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity context can deliver a result, and ActivityCompat is used
                    // for it; otherwise requestCode is ignored.
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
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
