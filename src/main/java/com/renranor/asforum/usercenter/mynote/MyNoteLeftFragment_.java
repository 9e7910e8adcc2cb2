/*
 * Extends MyNoteLeftFragment with its setup and threading. onCreate creates serverDao,
 * loadingDialog and userInfo, onCreateView inflates the list layout, and once the view exists
 * listView is looked up and initView runs. Activity results with request code 1 go to
 * resetAndReload. The list and delete requests are moved onto BackgroundExecutor tasks whose ids,
 * MyPostList and DeleteNote, are the ones onDestroy cancels.
 */
package com.renranor.asforum.usercenter.mynote;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyNoteLeftFragment_
    extends MyNoteLeftFragment
    implements OnViewChangedListener, HasViews
{

    private View rootView;
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while initServices runs, so the listener
        // registration there attaches to viewBinder; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the list layout when the base class supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_usercenterleft, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the view exists, so listView can be found and initView
        // can run.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Dropping the view references makes findViewById return null until a new view is created.
        listView = null;
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(getActivity());
        loadingDialog = RotatingLoadingDialog.create(getActivity());
        userInfo = SingletonUserInfoEntity.getInstance(getActivity());
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created or after it is destroyed.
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
                resetAndReload(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    void requestDeleteNote(final String noteId) {
        // Runs the base request off the main thread with no delay; its reply comes back through
        // serverDaoRequestListener and the handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("DeleteNote", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyNoteLeftFragment_.super.requestDeleteNote(noteId);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler rather
                    // than being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void requestPostList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("MyPostList", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyNoteLeftFragment_.super.requestPostList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
