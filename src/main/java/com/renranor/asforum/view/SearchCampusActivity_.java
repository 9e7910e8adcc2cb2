/*
 * Extends the school search screen to bind its dependencies and widgets and to run the school
 * search off the main thread. onCreate fills serverDao, campusEntity and selectedSchool before the
 * parent's onCreate, then sets the layout, which notifies viewInjector and so calls onViewChanged.
 * onViewChanged finds the widgets, wires back and item clicks plus a text watcher on the search
 * field, and calls initViews. searchSchool queues the parent's request on BackgroundExecutor under
 * the id the parent's onDestroy cancels.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.CampusBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.renranor.asforum.widget.SearchEditText;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchCampusActivity_
    extends SearchCampusActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Receives this activity as listener during onCreate and calls onViewChanged whenever a
     * content view is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around initDependencies and super.onCreate directs this activity's
        // registration to viewInjector and then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so serverDao is ready before any search
        // can start.
        setContentView(R.layout.activity_searchcampus);
    }

    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        serverDao = ServerDao_.getInstance_(this);
        // campusEntity holds the shared user info singleton, not a campus.
        campusEntity = SingletonUserInfoEntity.getInstance(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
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
     * Binds the fields by id and attaches each listener only if its view was found.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        TextView textview_search;
        backButton = ((View) finder.findViewById(R.id.left_btn));
        titleView = ((TextView) finder.findViewById(R.id.title_tv));
        searchEdit = ((SearchEditText) finder.findViewById(R.id.search_edt));
        listView = ((ListView) finder.findViewById(R.id.listview));
        mainLayout = ((FrameLayout) finder.findViewById(R.id.mainLayout));
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
                    );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The adapter's item at the tapped position is cast to CampusBean, so the
                    // adapter must hold CampusBean items.
                    returnCampus(((CampusBean) parent.getAdapter().getItem(position)));
                }

            }
                    );
        }
        // The search field is looked up again as a TextView so the text watcher can be attached to
        // it.
        textview_search = (TextView) finder.findViewById(R.id.search_edt);
        if (textview_search!= null) {
            textview_search.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    // Only afterTextChanged is used; the edited text goes straight to
                    // onSearchTextChanged, one search per change.
                    onSearchTextChanged(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Runs after all fields are bound, because initViews uses backButton, titleView,
        // mainLayout and listView.
        initViews();
    }

    @Override
    void searchSchool(final String school) {
        // Queues the parent's request under id "AutoChoiceSchool" with no delay; several quick
        // edits queue several tasks, and onDestroy cancels them by this id.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("AutoChoiceSchool", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchCampusActivity_.super.searchSchool(school);
                } catch (Throwable e) {
                    // Failures go to the default uncaught handler instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<SearchCampusActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SearchCampusActivity_.class);
        }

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
