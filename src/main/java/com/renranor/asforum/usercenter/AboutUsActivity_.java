/*
 * Subclass of AboutUsActivity that wires the screen together. On creation it fills serverDao and
 * user and sets the activity_aboutus layout. Once the layout is attached, it binds the views,
 * hooks the back button to goBack and calls initViews. It also moves loadAboutUs onto a
 * BackgroundExecutor task with id setdate, so the request leaves the calling thread, and offers an
 * IntentBuilder for starting this screen.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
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
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutUsActivity_ extends AboutUsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Builds an Intent aimed at AboutUsActivity_. The intent and the last start options are held
     * by ActivityIntentBuilder and used by startForResult.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, AboutUsActivity_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

    /**
     * Holds this screen's view listeners. Registration goes to whichever notifier is current,
     * which is why onCreate swaps it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first means the registration in injectFields lands on it.
        // Injecting before super.onCreate gives the parent's onCreate serverDao and user already
        // set. The previous notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and so initViews.
        // That is the point where the about request starts.
        setContentView(R.layout.activity_aboutus);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies after the view is in place, so findViewById can
        // resolve the ids.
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

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * serverDao and user come from shared getInstance calls. user must be present here because
     * loadAboutUs reads its userId.
     */
    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        serverDao = ServerDao_.getInstance_(this);
        user = SingletonUserInfoEntity.getInstance(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.mainlayout));
        version = ((TextView) hasViews.findViewById(R.id.version));
        desctext = ((TextView) hasViews.findViewById(R.id.desctext));
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        nolistView = ((NoScrollListView) hasViews.findViewById(R.id.nolistView));
        {
            // The back button is optional in the layout; if it is absent, no listener is attached.
            View view = hasViews.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AboutUsActivity_.this.goBack();
                    }

                });
            }
        }
        // Called last, so that every view field is bound before initViews uses mainLayout and
        // nolistView.
        initViews();
    }

    @Override
    void loadAboutUs() {
        // The id setdate is the one onDestroy cancels. Any throwable from the request is passed to
        // the default uncaught exception handler for the worker thread rather than dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setdate", 0, "") {


            @Override
            public void execute() {
                try {
                    AboutUsActivity_ .super.loadAboutUs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
