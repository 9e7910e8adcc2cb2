/*
 * Extends the forum search screen to bind its server access object and widgets and to run the
 * search off the main thread. onCreate sets serverDao before the parent's onCreate, then sets the
 * layout, and the resulting notification reaches onViewChanged, which finds the widgets, wires the
 * back, search and item clicks, and calls initViews. searchText hands the parent's request to
 * BackgroundExecutor under the id that the parent's onDestroy cancels. IntentBuilder can start the
 * screen from a context or a support fragment.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ForumBean;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Receives this activity as listener during onCreate and calls onViewChanged each time a
     * content view is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static SearchActivity_.IntentBuilder intent(Context context) {
        return new SearchActivity_.IntentBuilder(context);
    }

    /**
     * Starting through a support fragment lets that fragment receive the result of startForResult.
     */
    public static SearchActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around initDependencies and super.onCreate directs this activity's
        // listener registration to viewInjector only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so serverDao is ready before initViews
        // runs.
        setContentView(R.layout.activity_search_home);
    }

    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        serverDao = ServerDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Binds the fields by id and attaches each listener only if its view was found; a layout
     * missing mainLayout or listview would leave those fields null for initViews.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        View view_right;
        backButton = ((View) finder.findViewById(R.id.left_btn));
        mainLayout = ((FrameLayout) finder.findViewById(R.id.mainLayout));
        searchEdit = ((EditText) finder.findViewById(R.id.edt_search));
        listView = ((ListView) finder.findViewById(R.id.listview));
        typeSpinner = ((Spinner) finder.findViewById(R.id.spinner_type));
        view_right = (View) finder.findViewById(R.id.right_btn);
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
                    );
        }
        if (view_right!= null) {
            view_right.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The search button holds no field and is reached only through this listener.
                    onSearchClick();
                }

            }
                    );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The adapter's item at the tapped position is cast to ForumBean, so the
                    // adapter must hold ForumBean items.
                    openForumDetail(((ForumBean) parent.getAdapter().getItem(position)));
                }

            }
                    );
        }
        // Runs after all fields are bound, because initViews uses mainLayout, listView and
        // typeSpinner.
        initViews();
    }

    @Override
    void searchText(final String text) {
        // Queues the parent's request under id "TextSearch" with no delay and returns at once; the
        // same id is what onDestroy cancels.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("TextSearch", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchActivity_.super.searchText(text);
                } catch (Throwable e) {
                    // Failures from the parent call go to the default uncaught handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<SearchActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SearchActivity_.class);
        }

        /**
         * Uses the fragment's activity as context and keeps the fragment so startForResult starts
         * from it.
         */
        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Order of targets: support fragment, platform fragment, an Activity context through
         * ActivityCompat, and otherwise plain startActivity with no result returned. The Jelly
         * Bean checks choose the overloads that accept lastOptions.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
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
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
