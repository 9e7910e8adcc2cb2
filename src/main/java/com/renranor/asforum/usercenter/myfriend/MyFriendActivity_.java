/*
 * Binds MyFriendActivity's views from activity_myfriend, wires the back button and then runs
 * initViews. It also offers an IntentBuilder that starts the activity from a support fragment. In
 * onCreate a private notifier is made current while initAnnotations registers this activity as its
 * listener, and the later setContentView fires notifyViewChanged, which calls onViewChanged. All
 * three setContentView overloads notify, so any layout change rebinds the fields and runs
 * initViews again.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.widget.CustomViewPager;

public final class MyFriendActivity_ extends MyFriendActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    public static MyFriendActivity_.IntentBuilder intent(Fragment fragment) {
        return new MyFriendActivity_.IntentBuilder(fragment);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced so that one can be restored after
        // super.onCreate; the registration in initAnnotations reaches viewHelper only while it is
        // current.
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after super.onCreate so the listener is already registered with viewHelper when the
        // layout triggers onViewChanged.
        setContentView(R.layout.activity_myfriend);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews provider) {
        friendRecordButton = ((TextView) provider.findViewById(R.id.friendrecord));
        friendListButton = ((TextView) provider.findViewById(R.id.friendlist));
        viewPager = ((CustomViewPager) provider.findViewById(R.id.viewpage));
        // The back button is optional: a layout without left_btn leaves goBack unbound.
        View view_left_btn = provider.findViewById(R.id.left_btn);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }

        // Runs last, after every field is assigned, because initViews uses all three views.
        initViews();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<MyFriendActivity_.IntentBuilder> {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so a result
            // can be routed back to it.
            super(fragment.getActivity(), MyFriendActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then an Activity
            // context, then any other context; the last can only start the activity without a
            // request code, so no result returns.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overloads that take an options bundle exist from API 16, so older
                    // devices start without lastOptions.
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
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
