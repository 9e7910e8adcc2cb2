/*
 * Subclass that connects MyIntegralActivity to its layout and services. onCreate injects serverDao
 * and userInfo before super.onCreate, then sets the layout. Every setContentView overload fires
 * onViewChanged, which binds views and click handlers and finally calls initListView, starting the
 * first load. loadScoreList is overridden to run the parent's request on a BackgroundExecutor task
 * whose id the parent cancels in onDestroy. IntentBuilder_ starts the activity from a support
 * Fragment.
 */
package com.renranor.asforum.usercenter.integral;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyIntegralActivity_
    extends MyIntegralActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Builds the launch intent from a support-library Fragment.
     */
    public static MyIntegralActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyIntegralActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the static
        // registerOnViewChangedListener call inside injectDependencies attaches this activity to
        // it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after injection because the resulting onViewChanged calls initListView, whose
        // request reads serverDao and userInfo.
        setContentView(R.layout.activity_myintegral);
    }

    /**
     * Every overload notifies, so any later setContentView reruns onViewChanged and initListView,
     * which makes a new record list and sends another request.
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
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView must be in the layout, since initListView uses it directly; the back button and
        // integral views are optional and only get listeners when found.
        listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
        scoreText = ((TextView) hasViews.findViewById(R.id.currentintegral));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_integral = hasViews.findViewById(R.id.integral);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClicked();
                }

            });
        }
        if (view_integral!= null) {
            view_integral.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openExplainPage();
                }

            });
        }
        // Called last, so the fields above are set before the list is configured.
        initListView();
    }

    @Override
    void loadScoreList() {
        // Runs the parent's request off the main thread under id "getIntegralList", the id
        // MyIntegralActivity.onDestroy cancels.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getIntegralList", 0L, ""){


            @Override
            public void execute() {
                try {
                    MyIntegralActivity_.super.loadScoreList();
                } catch (Throwable e) {
                    // Errors are forwarded to the default uncaught exception handler rather than
                    // dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds an intent for MyIntegralActivity_. startForResult uses the support fragment when set,
     * then a platform fragment, then an Activity context via ActivityCompat. Otherwise it starts
     * the activity with no result at all.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyIntegralActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its activity becomes the intent's context.
            super(fragment.getActivity(), MyIntegralActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is only passed on JELLY_BEAN and later, where that
                    // overload exists.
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
