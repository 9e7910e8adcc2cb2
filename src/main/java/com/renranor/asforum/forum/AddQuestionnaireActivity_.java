/*
 * Subclasses AddQuestionnaireActivity to supply the user and school singletons, the DAO and the
 * loading dialog, read the section id from the intent, bind views and clicks, and run
 * submitQuestionnaire off the main thread. onCreate swaps in viewHelper and injects these before
 * the parent's onCreate runs, then restores the previous notifier and sets the layout. Each
 * setContentView override then triggers onViewChanged, which finds the views, attaches listeners
 * and builds the adapter. The nested builder creates the launching intent with the section id
 * extra.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddQuestionnaireActivity_ extends AddQuestionnaireActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Launching through this builder stores the section id under "section_id", the key readExtras
     * looks for.
     */
    public static AddQuestionnaireIntentBuilder intentBuilder(Context context)
    {
        return new AddQuestionnaireIntentBuilder(context);
    }

    private void injectDependencies(Bundle bundle)
    {
        // Registers this activity with viewHelper, which is the current notifier at this point, so
        // later setContentView calls reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userEntity = SingletonUserInfoEntity.getInstance(this);
        schoolEntity = SelectedSchoolEntity_.getInstance_(this);
        serverDao = ServerDao_.getInstance_(this);
        // All four dependencies are set before the parent's onCreate and before any view is bound.
        loadingDialog = RotatingLoadingDialog.create(this);
        readExtras();
    }

    private void readExtras()
    {
        // section_id is copied only when the extras exist and hold the key; otherwise it keeps its
        // previous value. setIntent calls this again so a new intent updates it.
        Object obj = getIntent().getExtras();
        if(obj != null && ((Bundle) (obj)).containsKey("section_id"))
            section_id = ((Bundle) (obj)).getString("section_id");
    }

    @Override
    void submitQuestionnaire(final String title, final String content)
    {
        // The request is built and sent on BackgroundExecutor under the id "Addquestion", the same
        // id onDestroy cancels, so submit returns right after showing the loading dialog. title
        // and content are final so the task can capture them; any throwable goes to the thread's
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Addquestion", 0L, "") {

            @Override
            public void execute()
            {
                try
                {
                    AddQuestionnaireActivity_.super.submitQuestionnaire(title, content);
                    return;
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Fields are set even when a view is missing; each listener below is attached only when
        // its view exists.
        mainfram = (FrameLayout)hasViews.findViewById(R.id.mainfram);
        listView = (NoScrollListView)hasViews.findViewById(R.id.listView);
        content_edt = (EditText)hasViews.findViewById(R.id.content_edt);
        title_edt = (EditText)hasViews.findViewById(R.id.title_edt);
        endTimeView = (TextView)hasViews.findViewById(R.id.tv_endtime);
        startTimeView = (TextView)hasViews.findViewById(R.id.tv_starttime);
        View view = hasViews.findViewById(R.id.left_btn);
        View view1 = hasViews.findViewById(R.id.sure);
        View view2 = hasViews.findViewById(R.id.addquestion);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    closeActivity();
                }

            }
);
        // The start and end time labels serve both as the display for the picked time and as the
        // tap target that opens the picker.
        if(startTimeView != null)
            startTimeView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    pickStartTime();
                }

            }
);
        if(endTimeView != null)
            endTimeView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    pickEndTime();
                }

            }
);
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    submit();
                }

            }
);
        if(view2 != null)
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    addQuestion();
                }

            }
);
        // Runs last so listView is already assigned when the adapter is attached.
        initAdapter();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The notifier is swapped before injection so registration goes to viewHelper, and
        // restored after the parent's onCreate; the layout is set afterwards so views bind once
        // dependencies exist.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_addquestionnaire);
    }

    @Override
    public void setContentView(int i)
    {
        // Each overload notifies, so onViewChanged runs whichever overload sets the layout.
        super.setContentView(i);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent)
    {
        // Re-reads the extras so a replacement intent updates section_id.
        super.setIntent(intent);
        readExtras();
    }

    /**
     * Created with the instance, so it exists by the time onCreate installs it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static class AddQuestionnaireIntentBuilder extends ActivityIntentBuilder<AddQuestionnaireIntentBuilder>
    {

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // Tries the support fragment, the framework fragment, then an Activity context for a
            // result; any other Context falls back to startActivity, which returns no result. The
            // options bundle is passed only on API 16 and later.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if(fragment != null)
            {
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    fragment.startActivityForResult(intent, i, lastOptions);
                else
                    fragment.startActivityForResult(intent, i);
            } else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
            if(android.os.Build.VERSION.SDK_INT >= 16)
                context.startActivity(intent, lastOptions);
            else
                context.startActivity(intent);
            return new PostActivityStarter(context);
        }

        public AddQuestionnaireIntentBuilder withSectionId(String s)
        {
            // Stored under "section_id", the key readExtras reads into section_id.
            return super.extra("section_id", s);
        }

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddQuestionnaireIntentBuilder(Context context)
        {
            super(context, AddQuestionnaireActivity_.class);
        }
    }

}
