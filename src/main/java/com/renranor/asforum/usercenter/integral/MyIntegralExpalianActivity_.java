/*
 * Subclass that connects MyIntegralExpalianActivity to its layout and services. Before
 * super.onCreate it injects serverDao and userInfo and reads the "count" extra into title. Setting
 * the layout then fires onViewChanged, which binds listView, titleView and the back button, then
 * calls initListView. loadRules is overridden to run the parent's request on a BackgroundExecutor
 * task. IntentBuilder_ builds the launch intent from a Context and carries the score as the count
 * extra.
 */
package com.renranor.asforum.usercenter.integral;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

public final class MyIntegralExpalianActivity_
    extends MyIntegralExpalianActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static MyIntegralExpalianActivity_.IntentBuilder_ intent(Context context) {
        return new MyIntegralExpalianActivity_.IntentBuilder_(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in injectDependencies
        // attaches to it; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last so view binding and initListView see the injected fields and
        // title.
        setContentView(R.layout.activity_myintegral_explain);
    }

    /**
     * Each overload notifies listeners, so another setContentView rebinds views and reruns
     * initListView and its request.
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

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        // Read here, before the layout is set, because initListView copies title into the header.
        readExtras();
    }

    private void readExtras() {
        // title is left unchanged when there are no extras or no count key; getString gives null
        // if the stored value is not a String.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("count")) {
                title = extras_.getString("count");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // In this layout the R.id.integral view is the header that shows the score.
        titleView = ((TextView) hasViews.findViewById(R.id.integral));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClicked();
                }

            });
        }
        initListView();
    }

    @Override
    void loadRules() {
        // Runs the parent's request off the main thread under id "setDate", which the parent's
        // onDestroy cancels; the reply returns through serverDaoRequestListener.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setDate", 0L, ""){


            @Override
            public void execute() {
                try {
                    MyIntegralExpalianActivity_.super.loadRules();
                } catch (Throwable e) {
                    // Errors are forwarded to the default uncaught exception handler rather than
                    // lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so title follows the intent that was set last.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyIntegralExpalianActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyIntegralExpalianActivity_.class);
        }

        /**
         * Stores the value under the key readExtras looks for; e.g. MyIntegralActivity passes its
         * score "120", which becomes the header text.
         */
        public MyIntegralExpalianActivity_.IntentBuilder_ count(String count) {
            return super.extra("count", count);
        }

        /**
         * Starts through the support fragment, then the platform fragment, then an Activity
         * context with ActivityCompat; a non-Activity context starts without waiting for a result.
         * The options bundle is only passed from JELLY_BEAN on.
         */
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
