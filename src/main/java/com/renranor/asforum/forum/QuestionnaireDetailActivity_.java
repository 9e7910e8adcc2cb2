/*
 * Subclass that supplies the screen's dependencies and views and moves its requests off the main
 * thread. onCreate runs init_ to fetch serverDao, the user singleton, the loading dialog and the
 * questionnaire extra, then sets the layout. Each setContentView variant notifies onViewChanged,
 * which binds views and click handlers and calls setupViews last. requestQuestionnaire and
 * submitAnswers run the parent's bodies as BackgroundExecutor tasks whose ids match those the
 * parent cancels in onDestroy. IntentBuilder starts this screen with the questionnaire under the
 * key loadExtras reads.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionnaireDetailActivity_
    extends QuestionnaireDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier that delivers layout changes to this activity's onViewChanged.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    /**
     * Registers with whichever notifier is current, which onCreate has just made annotationHelper.
     * The fields set here must exist before setupViews runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        loadExtras();
    }

    /**
     * Leaves questionnaire unchanged when there are no extras or the key is absent.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("questionnaireBean")) {
                questionnaire = ((QuestionnaireBean) extras_.getSerializable("questionnaireBean"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((NoScrollListView) hasViews.findViewById(R.id.listView));
        titleTv = ((TextView) hasViews.findViewById(R.id.titleTv));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_sure = hasViews.findViewById(R.id.sure);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QuestionnaireDetailActivity_.this.onBack();
                }

            }
            );
        }
        if (view_sure!= null) {
            view_sure.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QuestionnaireDetailActivity_.this.submit();
                }

            }
            );
        }
        setupViews();
    }

    @Override
    void requestQuestionnaire() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Questiondetail", 0L, "") {


            @Override
            public void execute() {
                try {
                    QuestionnaireDetailActivity_.super.requestQuestionnaire();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void submitAnswers() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("QuestionWrite", 0L, "") {


            @Override
            public void execute() {
                try {
                    QuestionnaireDetailActivity_.super.submitAnswers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_questionnairedetail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    public static QuestionnaireDetailActivity_.IntentBuilder intentBuilder(Context context) {
        return new QuestionnaireDetailActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<QuestionnaireDetailActivity_.IntentBuilder>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, QuestionnaireDetailActivity_.class);
        }

        /**
         * Stores the bean as a serializable extra under "questionnaireBean", the key loadExtras
         * reads.
         */
        public QuestionnaireDetailActivity_.IntentBuilder setQuestionnaire(QuestionnaireBean questionnaire) {
            return super.extra("questionnaireBean", questionnaire);
        }


        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

    }

}
