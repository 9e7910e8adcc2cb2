/*
 * Completes MyFriendrecordFragment: it injects userInfo and progressDialog before onCreate,
 * inflates fragment_friendrecord when the parent supplies no view, binds the two frame layouts and
 * then calls initViews. onCreate registers this fragment with viewHelper, onViewCreated fires it,
 * and onViewChanged does the binding, so the layouts are set before initViews adds the
 * conversation list.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;

public final class MyFriendrecordFragment_ extends MyFriendrecordFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView;

    private void initAnnotations(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This supplies the user whose token setUserVisibleHint uses when reconnecting.
        userInfo = SingletonUserInfoEntity.getInstance(getActivity());
        progressDialog = RotatingLoadingDialog.create(getActivity());
    }

    @Override
    public View findViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups return null then.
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
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_friendrecord, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Layout fields are cleared with the view, while userInfo and progressDialog live as long
        // as the fragment.
        mainLayout = null;
        rongContent = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews provider) {
        mainLayout = ((FrameLayout) provider.findViewById(R.id.mainLayout));
        rongContent = ((FrameLayout) provider.findViewById(R.id.rong_content));
        // Runs on each new view, which is why showConversationList checks for an existing child
        // first.
        initViews();
    }

}
