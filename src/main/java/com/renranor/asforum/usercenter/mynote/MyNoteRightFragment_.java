/*
 * Extends MyNoteRightFragment with its setup and threading. onCreate creates serverDao and
 * userInfo, onCreateView inflates the same list layout as the posts fragment, and after the view
 * exists listView is looked up and initView runs. Activity results with request code 1 go to
 * resetAndReload. List requests run as BackgroundExecutor tasks with the id setEvluaList, which
 * onDestroy cancels.
 */
package com.renranor.asforum.usercenter.mynote;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyNoteRightFragment_
    extends MyNoteRightFragment
    implements OnViewChangedListener, HasViews
{

    private View rootView;
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in while initServices registers this fragment, so the
        // registration lands on viewBinder; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflates the list layout when the base class gives no view; that layout holds the
            // pulllistview that onViewChanged looks up.
            rootView = inflater.inflate(R.layout.fragment_usercenterleft, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds listView and calls initView.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // After this, findViewById returns null until a new view is created.
        listView = null;
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(getActivity());
        userInfo = SingletonUserInfoEntity.getInstance(getActivity());
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        listView = ((PullToRefreshListView) finder.findViewById(R.id.pulllistview));
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1:
                // Request code 1 comes from a row click, and resetAndReload reloads whatever the
                // result code is.
                resetAndReload(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    void requestPostList() {
        // Runs the base request off the main thread with no delay; any Throwable is passed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setEvluaList", 0L, "") {

            @Override
            public void execute() {
                try {
                    MyNoteRightFragment_.super.requestPostList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
