/*
 * Completes MyFriendListFragment: it injects serverDao, userInfo and progressDialog, inflates
 * fragment_friendlist, binds listView and the search click, then calls initViews. loadFriendList
 * and deleteFriend are overridden to run the parent's request on BackgroundExecutor under the ids
 * the parent cancels in onDestroy. Binding follows a fixed order: onCreate registers this fragment
 * with viewHelper, onViewCreated notifies it, and onViewChanged binds the views and initialises.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

public final class MyFriendListFragment_ extends MyFriendListFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView;

    private void initAnnotations(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the parent's fields are ready before any view callback.
        serverDao = ServerDao_.getInstance_(getActivity());
        userInfo = SingletonUserInfoEntity.getInstance(getActivity());
        progressDialog = RotatingLoadingDialog.create(getActivity());
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent's onCreateView wins; fragment_friendlist is inflated only
        // when that returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_friendlist, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // listView is cleared with the view; a new view goes through onViewChanged and initViews
        // again, which rebuilds friends and loads from the current pageNo.
        listView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews provider) {
        listView = ((PullToRefreshListView) provider.findViewById(R.id.listView));
        // The search layout is optional; without it searchFriend is never bound.
        View view_search_layout = provider.findViewById(R.id.search_layout);
        if (view_search_layout!= null) {
            view_search_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    searchFriend();
                }

            }
            );
        }

        // Called after listView is bound, since initViews needs it.
        initViews();
    }

    @Override
    void deleteFriend(final String friendId) {
        // The id matches the one cancelled in onDestroy, and the zero delay starts the task at
        // once.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("deletefriend", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyFriendListFragment_.super.deleteFriend(friendId);
                } catch (Throwable e) {
                    // Any exception from the request is handed to the default uncaught handler,
                    // since nothing else observes this background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void loadFriendList() {
        // Same pattern under the id setFriendList: serverDao is called off the main thread and its
        // reply comes back through handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("setFriendList", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyFriendListFragment_.super.loadFriendList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
