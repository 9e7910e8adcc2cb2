/*
 * Wires NewsCenterActivity to its layout. onCreate installs this instance's OnViewChangedNotifier
 * while the superclass runs, then sets the activity_newscenter layout. Every setContentView
 * overload fires the notifier, and its listener onViewChanged looks up the list and frame,
 * attaches the back-button and item-click handlers, and finally calls initData. The nested builder
 * starts this activity from a support Fragment.
 */
package com.renranor.asforum.usercenter.news;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.PushMessageEntity;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsCenterActivity_
    extends NewsCenterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate. notifyViewChanged passes this activity to
     * them as the HasViews source for view lookups.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The intent targets this subclass, and a result started through it is delivered to the given
     * fragment.
     */
    public static NewsCenterActivity_.NewsCenterIntentBuilder builderForFragment(android.support.v4.app.Fragment fragment) {
        return new NewsCenterActivity_.NewsCenterIntentBuilder(fragment);
    }

    /**
     * Runs while onViewChangedNotifier_ is the current notifier, so this activity is registered on
     * its own notifier.
     */
    private void injectAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews findViewById) {
        listView = ((ListView) findViewById.findViewById(R.id.listView));
        mainLayout = ((FrameLayout) findViewById.findViewById(R.id.mainLayout));
        {
            View view = findViewById.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewsCenterActivity_.this.close();
                    }

                }
                );
            }
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast expects the adapter to return PushMessageEntity items, the type
                    // that initData and onEvent hand to PushMessageAdapter.
                    NewsCenterActivity_.this.openDetail(((PushMessageEntity) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Called last so that initData sees the bound listView and mainLayout. Each setContentView
        // call repeats the binding and calls initData again.
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so only listeners
        // registered in between join this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the setContentView override below then triggers
        // onViewChanged.
        setContentView(R.layout.activity_newscenter);
    }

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

    public static class NewsCenterIntentBuilder
        extends ActivityIntentBuilder<NewsCenterActivity_.NewsCenterIntentBuilder>
    {

        private Fragment supportFragment;
        private android.app.Fragment appFragment;

        /**
         * Uses the fragment's host activity as the intent's context and keeps the fragment so that
         * startForResult can route the result back to it.
         */
        public NewsCenterIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewsCenterActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Picks the starter in this order: support fragment, platform fragment, Activity context,
         * then any other context. Only the last branch starts without a request code, so no result
         * comes back there. The options bundle is passed only from Jelly Bean on, where the
         * overloads that take it exist.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        appFragment.startActivityForResult(intent, requestCode);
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
