/*
 * Subclass of FindBusinessActivity that injects ServerDao, binds the list and frame views once the
 * layout is set, wires the back button and item taps, and runs requestData on a background task.
 * onCreate registers this activity on its own notifier, injects the DAO before super.onCreate, and
 * then sets activity_business. That triggers onViewChanged, which ends in initView. The screen
 * reads no launch extras, so FindBusinessIntentBuilder has only the launch logic.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.FindBusinessBean;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindBusinessActivity_ extends FindBusinessActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier for this activity alone; it receives the registration made in injectDependencies.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    public static FindBusinessIntentBuilder intentBuilder(Context context) {
        return new FindBusinessIntentBuilder(context);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current during injection and super.onCreate, then restores the
        // previous one.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        // Set last, so view binding and initView follow super.onCreate.
        setContentView(R.layout.activity_business);
    }

    @Override()
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Notifies only after the view is attached; the overloads below do the same.
        activityHelper.notifyViewChanged((HasViews) this);
    }

    @Override()
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged((HasViews) this);
    }

    @Override()
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave these fields null; initView uses them directly.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        {
            View view = hasViews.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FindBusinessActivity_.this.goBack();
                    }

                }
                );
            }
        }
        {
            if (listView != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The adapter must hold FindBusinessBean items, because each tapped item
                        // is cast before openDetail receives it.
                        FindBusinessActivity_.this.openDetail(((FindBusinessBean) adapterView.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // Runs after the fields above are bound, and its requestData call then goes to the
        // background override below.
        initView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // The DAO is set before super.onCreate, so it is ready when requestData runs.
        serverDao = ServerDao_.getInstance_(this);
    }

    @Override
    void requestData() {
        // Runs the superclass request off the main thread under id "Investmentlist", zero delay
        // and an empty serial; onDestroy cancels that id.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("Investmentlist", 0, "") {
            @Override()
            public void execute() {
                try {
                    FindBusinessActivity_.super.requestData();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FindBusinessIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<FindBusinessIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FindBusinessIntentBuilder(Context context) {
            super(context, FindBusinessActivity_.class);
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
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the launching context.
            return new PostActivityStarter(context);
        }

    }

}
