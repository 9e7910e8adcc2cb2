/*
 * Subclass of FileListActivity that injects the server DAO and the selected-school entity, copies
 * the launch extras into the title and the two id fields, binds the views once a layout is set,
 * and runs loadDocuments on a background task. Control runs onCreate, then injectDependencies,
 * then super.onCreate, then setContentView, then onViewChanged, then initView. So dependencies and
 * extras are ready before the superclass onCreate runs, and views are bound before initView.
 * FileListIntentBuilder writes the same three extra keys that readExtras reads; FileZoneActivity
 * launches this screen through it.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileListActivity_ extends FileListActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier for this activity alone; onCreate makes it the current notifier while
     * injectDependencies registers this activity as its listener.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    /**
     * Launch entry point: chain the extra setters, then call start or startForResult.
     */
    public static FileListIntentBuilder intentBuilder(Context context) {
        return new FileListIntentBuilder(context);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in injectDependencies land
        // on it; the previous notifier is restored right after super.onCreate, so other screens
        // keep theirs.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        // The layout is set last, and its notifyViewChanged runs onViewChanged and initView only
        // after super.onCreate has finished.
        setContentView(R.layout.activity_androidlist);
    }

    @Override()
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Notifies only after the superclass has attached the view, so the lookups in
        // onViewChanged see the new hierarchy; the two overloads below do the same.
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
        // Re-reads extras so a new intent overrides the title and ids; keys the new intent lacks
        // keep their previous values.
        readExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks; the listener blocks below check
        // for null, but these fields and initView get whatever was found.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        titleView = ((TextView) hasViews.findViewById(R.id.title_tv));
        mainfram = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        {
            View view = hasViews.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FileListActivity_.this.closeActivity();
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
                        // The list adapter must hold DocumentBean items, because the tapped item
                        // is cast before it reaches openDocument.
                        FileListActivity_.this.openDocument(((DocumentBean) adapterView.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        initView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Both are set before super.onCreate, so the superclass onCreate can already use them.
        serverDao = ServerDao_.getInstance_(this);
        schoolEntity = SelectedSchoolEntity_.getInstance_(this);
        readExtras();
    }

    private void readExtras() {
        // With no extras bundle, title, oneId and twoId keep their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("titleStr")) {
                title = ((String) extras_.getString("titleStr"));
            }
            if (extras_.containsKey("groupid")) {
                oneId = ((String) extras_.getString("groupid"));
            }
            if (extras_.containsKey("childid")) {
                twoId = ((String) extras_.getString("childid"));
            }
        }
    }

    @Override
    void loadDocuments() {
        // Runs the superclass body off the main thread as a task with id "DossierList", zero delay
        // and an empty serial, so the network work does not block the UI.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("DossierList", 0, "") {
            @Override()
            public void execute() {
                try {
                    FileListActivity_.super.loadDocuments();
                } catch (Throwable e) {
                    // Any Throwable goes to the process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FileListIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<FileListIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FileListIntentBuilder(Context context) {
            super(context, FileListActivity_.class);
        }

        public FileListIntentBuilder setTitle(String title) {
            // The keys "titleStr", "groupid" and "childid" used by these setters must match the
            // ones readExtras looks for.
            return super.extra("titleStr", title);
        }

        public FileListIntentBuilder setGroupId(String groupId) {
            return super.extra("groupid", groupId);
        }

        public FileListIntentBuilder setChildId(String childId) {
            return super.extra("childid", childId);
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
            // The returned starter wraps the same context used to launch.
            return new PostActivityStarter(context);
        }

    }

}
