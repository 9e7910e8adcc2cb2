/*
 * Wires up the main activity. Before the superclass onCreate runs, it injects the server, user,
 * school, push and loading-dialog helpers. Each setContentView call then triggers onViewChanged,
 * which binds the indicator and pager, hooks the plus icon to openPostForum and calls initViews.
 * It also runs requestSystemSetting as a background task and offers an intent builder for starting
 * this screen.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.jpush.PushNotificationSetup;
import com.renranor.asforum.server.ServerDao_;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.zhl.library.widget.CustomViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragmentActivity_
        extends HomeFragmentActivity
        implements HasViews, OnViewChangedListener {


    /**
     * Collects the view-changed listeners registered while init_ runs, so only this activity is
     * notified when its content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, then restored so
        // registrations from other classes are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the injected helpers are set when onViewChanged reaches
        // initViews.
        setContentView(R.layout.activity_home);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        serverDao = ServerDao_.getInstance_(this);
        userEntity = SingletonUserInfoEntity.getInstance(this);
        schoolEntity = SelectedSchoolEntity_.getInstance_(this);
        pushManager = PushNotificationSetup.newInstance(this);
        loadingDialog = RotatingLoadingDialog.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called after each setContentView, so re-setting the content rebinds the views and runs
        // initViews again.
        indicator = (FragmentIndicator) hasViews.findViewById(R.id.indicator);
        viewPager = (CustomViewPager) hasViews.findViewById(R.id.customviewpager);
        View view_plusIcon = hasViews.findViewById(R.id.plus_icon);
        // A layout without plus_icon just skips the listener; the plus tab in the indicator is
        // handled separately by onIndicate.
        if (view_plusIcon!= null) {
            view_plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPostForum();
                }
            });
        }
        initViews();
    }

    @Override
    void requestSystemSetting() {
        // The "SystemSetting" id is what onDestroy cancels; the delay is 0 and the serial is
        // empty.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SystemSetting", 0, "") {
            @Override
            public void execute() {
                try {
                    // The superclass request runs off the main thread, and its reply reaches the
                    // main thread through the handler.
                    HomeFragmentActivity_.super.requestSystemSetting();
                } catch (Throwable e) {
                    // Errors from the background request go to the default uncaught-exception
                    // handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<HomeFragmentActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, HomeFragmentActivity_.class);
        }

        /**
         * Launches through the first target available: a support fragment, then a platform
         * fragment (with options from API 16), then an activity context. Any other context uses
         * plain startActivity, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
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
