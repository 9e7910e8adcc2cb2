/*
 * Runnable form of the question-record screen. Before the parent's onCreate, it fills in serverDao
 * and reads the question_id extra. Setting the layout fires onViewChanged, which binds the list
 * and container views, attaches the back button and calls setUpViews. The request made by the
 * parent is moved onto a BackgroundExecutor task whose id matches the tag cancelled in onDestroy,
 * and the nested builder creates the launch intent carrying question_id.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionRecordActivity_ extends QuestionRecordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; this is the only way onViewChanged and the
     * setUpViews call that follows are reached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionRecordActivity_() {
    }

    public static QuestionRecordActivityBuilder newBuilder(Context context) {
        return new QuestionRecordActivityBuilder(context);
    }

    /**
     * Runs before super.onCreate, so serverDao and questionId are set before any parent code that
     * uses them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        readIntentExtras();
    }

    /**
     * Leaves questionId unchanged when the extra is absent, so the request is then sent with
     * whatever questionId already held.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("question_id")) {
                questionId = ((String) extras_.getString("question_id"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        // The back button is optional, and finishPage is wired only if the layout contains
        // R.id.left_btn.
        View view_left_bommon = (View)hasViews.findViewById(R.id.left_btn);
        if (view_left_bommon!= null) {
            view_left_bommon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishPage();
                }

            }
            );
        }
        // Must come after listView and mainLayout are assigned, because setUpViews uses them and
        // starts the request.
        setUpViews();
    }

    @Override
    void requestRecords() {
        // Task id "QuestionRecords" is the tag the parent's onDestroy cancels, so the two strings
        // must stay equal.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("QuestionRecords", 0, "") {


            @Override
            public void execute() {
                try {
                    QuestionRecordActivity_.super.requestRecords();
                } catch (Throwable e) {
                    // Any Throwable from the request goes to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier while init_ runs makes the listener registration
        // apply to this activity only; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, and through it setUpViews and the first
        // request.
        setContentView(R.layout.activity_questionrecord);
    }

    /**
     * The notifier is fired after super so that findViewById can already see the inflated views.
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
     * Re-reads question_id so a new intent can change the question before the next request.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builder whose setQuestionId writes the key that readIntentExtras reads back.
     */
    public static class QuestionRecordActivityBuilder
        extends ActivityIntentBuilder<QuestionRecordActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public QuestionRecordActivityBuilder(Context context) {
            super(context, QuestionRecordActivity_.class);
        }

        public QuestionRecordActivityBuilder setQuestionId(String questionId) {
            return ((QuestionRecordActivityBuilder) super.extra("question_id", questionId));
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context; only
         * the last path, a plain context, cannot return a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Options are passed only on API 16 and above, where this overload exists.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A context that is not an Activity falls through to startActivity, which
                    // ignores requestCode.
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
