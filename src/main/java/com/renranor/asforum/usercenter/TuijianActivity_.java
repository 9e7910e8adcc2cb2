/*
 * Concrete TuijianActivity: it injects the server access and the user entity, binds six views and
 * the back button, and runs loadRecommend as a background task. onCreate registers this as the
 * view-change listener, then setContentView triggers onViewChanged, which ends with initViews and
 * so starts the request. Every setContentView overload notifies again, so calling one later
 * rebinds the views and sends the request again.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TuijianActivity_
    extends TuijianActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The context given here is what startForResult launches from.
     */
    public static TuijianActivity_.IntentBuilder intent(Context context) {
        return new TuijianActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes the registration in init_ land on it. The old notifier
        // comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so serverDao and userInfo are already set when onViewChanged
        // leads to loadRecommend, which reads both.
        setContentView(R.layout.activity_tuijian);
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
    }

    /**
     * A missing back button just gets no listener. initViews runs last, so the views it and the
     * handler use have already been looked up.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        logoView = ((ImageView) hasViews.findViewById(R.id.logo));
        appImage = ((ImageView) hasViews.findViewById(R.id.appImg));
        wechatImage = ((ImageView) hasViews.findViewById(R.id.wechatImg));
        appTitle = ((TextView) hasViews.findViewById(R.id.appText));
        wechatTitle = ((TextView) hasViews.findViewById(R.id.wechatText));
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.mainlayout));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        {
            if (view_left_btn!= null) {
                view_left_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TuijianActivity_.this.finishPage();
                    }
                });
            }
        }
        initViews();
    }


    @Override
    void loadRecommend() {
        // onDestroy cancels by the task id "setTuijiandate". The request runs off the main thread,
        // and any throwable goes to the thread's default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setTuijiandate", 0, "") {
            @Override
            public void execute() {
                try {
                    TuijianActivity_.super.loadRecommend();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment appFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, TuijianActivity_.class);
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * A plain Context cannot receive results, so it falls back to startActivity and
         * requestCode is dropped. The options bundle is passed only on Jelly Bean (API 16) and
         * later, where the Bundle overloads exist.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        appFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        appFragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned so the caller can chain a transition animation.
            return new PostActivityStarter(context);
        }

    }

}
