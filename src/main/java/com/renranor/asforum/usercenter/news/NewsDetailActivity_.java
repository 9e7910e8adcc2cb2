/*
 * Injects NewsDetailActivity's dependencies and views. Before super.onCreate it registers itself
 * on its own notifier, obtains the ServerDao_ instance and reads message from the intent extras.
 * Setting the activity_newsdetail layout then binds the text views and back button and calls
 * initData. requestDetail is moved onto a BackgroundExecutor task, and the nested builder puts the
 * message into the intent that starts this activity.
 */
package com.renranor.asforum.usercenter.news;

import android.app.Activity;
import android.app.Fragment;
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
import com.renranor.asforum.entities.PushMessageEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetailActivity_
    extends NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point used by NewsCenterActivity.openDetail; chain withMessage before start.
     */
    public static NewsDetailActivity_.NewsDetailIntentBuilder builderForContext(Context context) {
        return new NewsDetailActivity_.NewsDetailIntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so serverDao and message are set before any superclass lifecycle
     * code and before initData.
     */
    private void injectAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        loadExtras();
    }

    /**
     * Reads the Serializable stored under messageBean. Without that extra, message keeps its
     * previous value, which is null on a fresh instance.
     */
    private void loadExtras() {
        Bundle bundleSavedInstanceState_ = getIntent().getExtras();
        if (bundleSavedInstanceState_ != null) {
            if (bundleSavedInstanceState_.containsKey("messageBean")) {
                message = ((PushMessageEntity) bundleSavedInstanceState_.getSerializable("messageBean"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews findViewById) {
        comenews = ((TextView) findViewById.findViewById(R.id.comenews));
        time_tv = ((TextView) findViewById.findViewById(R.id.time_tv));
        newsdetail = ((TextView) findViewById.findViewById(R.id.newsdetail));
        mainLayout = ((FrameLayout) findViewById.findViewById(R.id.mainLayout));
        {
            View view = findViewById.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewsDetailActivity_.this.close();
                    }

                }
                );
            }
        }
        // Runs only after all four views and the back button are bound, because initData writes to
        // the text views.
        initData();
    }

    /**
     * Wraps the inherited request in a task with id NewsCenter and no delay, the same id onDestroy
     * cancels. Any throwable is passed to the default uncaught exception handler instead of being
     * lost on the worker thread.
     */
    @Override
    void requestDetail() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("NewsCenter", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewsDetailActivity_.super.requestDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during injectAnnotations and super.onCreate go to this activity's
        // notifier, and then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_newsdetail);
    }

    /**
     * Every overload notifies after the content is set, so each setContentView call re-binds the
     * views and calls initData again.
     */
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

    /**
     * Reloads message when a new intent replaces the current one, keeping the field in step with
     * getIntent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    public static class NewsDetailIntentBuilder
        extends ActivityIntentBuilder<NewsDetailActivity_.NewsDetailIntentBuilder>
    {

        private Fragment appFragment;
        private android.support.v4.app.Fragment supportFragment;

        public NewsDetailIntentBuilder(Context context) {
            super(context, NewsDetailActivity_.class);
        }

        /**
         * Stores the entity under messageBean, the key that loadExtras reads back.
         */
        public NewsDetailActivity_.NewsDetailIntentBuilder withMessage(PushMessageEntity message) {
            return super.extra("messageBean", message);
        }

        /**
         * Uses the same start order as the list builder. This builder is created only from a
         * Context and sets no fragment, so it starts through the Activity or plain-context branch.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        appFragment.startActivityForResult(intent, requestCode);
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
