/*
 * Subclass of FileZoneActivity that injects ServerDao, reads the "section_id" extra into
 * sectionId, binds the views once a layout is set, and runs requestData as a background task.
 * onCreate registers this activity on its own notifier and injects before super.onCreate. It then
 * sets activity_filezone, whose view-changed callback binds the views, wires the back and
 * add-folder buttons, and finally calls initView. The background task id "Dossier" is the one
 * FileZoneActivity cancels in onDestroy. FileZoneIntentBuilder launches this screen and writes the
 * extra key that readExtras reads.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileZoneActivity_ extends FileZoneActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier for this activity alone; injectDependencies registers this activity on it while
     * onCreate has it installed as current.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    public static FileZoneIntentBuilder intentBuilder(Context context) {
        return new FileZoneIntentBuilder(context);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // The registration in injectDependencies goes to this notifier, and the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        // Set last, so binding and initView happen after super.onCreate has finished.
        setContentView(R.layout.activity_filezone);
    }

    @Override()
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Notifies after the view is attached, so onViewChanged can find it; the overloads below
        // follow the same order.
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

    @Override()
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent overrides sectionId only if it carries "section_id".
        readExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids the layout lacks; the click wiring below checks for null,
        // but initView uses these fields directly.
        leftButton = hasViews.findViewById(R.id.left_btn);
        rightButton = hasViews.findViewById(R.id.right_btn);
        titleView = ((TextView) hasViews.findViewById(R.id.title_tv));
        listView = ((ListView) hasViews.findViewById(R.id.listview));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        {
            if (leftButton!= null) {
                leftButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FileZoneActivity_.this.goBack();
                    }

                }
                );
            }
        }
        {
            if (rightButton!= null) {
                rightButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // openAddFolder passes the groups field as it is at click time.
                        FileZoneActivity_.this.openAddFolder();
                    }

                }
                );
            }
        }
        // Called last so that every view field above is assigned before initView uses it.
        initView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Assigned before super.onCreate, so the DAO is ready when initView later calls
        // requestData.
        serverDao = ServerDao_.getInstance_(this);
        readExtras();
    }

    private void readExtras() {
        // With no extras bundle, sectionId keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("section_id")) {
                sectionId = ((String) extras_.getString("section_id"));
            }
        }
    }

    @Override
    void requestData() {
        // Runs the superclass request off the main thread under id "Dossier", zero delay and an
        // empty serial; onDestroy cancels by that same id.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("Dossier", 0, "") {
            @Override()
            public void execute() {
                try {
                    FileZoneActivity_.super.requestData();
                } catch (Throwable e) {
                    // A failure is sent to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FileZoneIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<FileZoneIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FileZoneIntentBuilder(Context context) {
            super(context, FileZoneActivity_.class);
        }

        public FileZoneIntentBuilder sectionId(String sectionId) {
            // The "section_id" key must match the one readExtras checks.
            return super.extra("section_id", sectionId);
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
