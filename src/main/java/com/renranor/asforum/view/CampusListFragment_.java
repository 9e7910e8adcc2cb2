/*
 * Supplies CampusListFragment's arguments, dependencies and views. Before the superclass's
 * onCreate runs, this class reads provinceID and type from the arguments and looks up ServerDao_,
 * the user-info singleton and SelectedSchoolEntity_. onCreateView keeps the root view, and
 * onViewCreated fires the notifier so that onViewChanged binds the list and frame and calls
 * initData. requestSchools runs as a background task, and the nested builder creates the fragment
 * with its arguments.
 */
package com.renranor.asforum.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CampusListFragment_
    extends CampusListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout. findViewById searches only this view, and it is cleared in
     * onDestroyView.
     */
    private View rootView;

    /**
     * Called while this fragment's notifier is installed, so its own registration lands there.
     */
    private void injectAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadArguments();
        serverDao = ServerDao_.getInstance_(getActivity());
        schoolStore = SingletonUserInfoEntity.getInstance(getActivity());
        selectedSchool = SelectedSchoolEntity_.getInstance_(getActivity());
    }

    public static CampusListFragment_.CampusListFragmentBuilder builder() {
        return new CampusListFragment_.CampusListFragmentBuilder();
    }

    /**
     * Absent keys leave provinceId and type null; a null type takes the Intent-result path on
     * selection.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("provinceID")) {
                provinceId = args.getString("provinceID");
            }
            if (args.containsKey("type")) {
                type = args.getString("type");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews findViewById) {
        // Looks up R.id.listview in lower case, unlike the activities' R.id.listView.
        listView = ((ListView) findViewById.findViewById(R.id.listview));
        mainLayout = ((FrameLayout) findViewById.findViewById(R.id.mainLayout));
        initData();
    }

    /**
     * Runs the inherited request as a task with id ChoiceSchool and no delay, the same id
     * onDestroy cancels. Throwables go to the default uncaught exception handler.
     */
    @Override
    void requestSchools() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("ChoiceSchool", 0L, "") {


            @Override
            public void execute() {
                try {
                    CampusListFragment_.super.requestSchools();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Returns null before onCreateView and after onDestroyView, when there is no root view to
     * search.
     */
    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_campuslist when the superclass supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_campuslist, container, false);
        }
        return rootView;
    }

    /**
     * Drops the view references so the fragment does not hold on to the destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        listView = null;
        mainLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once the view exists, which binds the list and calls initData, so one request
        // starts for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class CampusListFragmentBuilder
        extends FragmentBuilder<CampusListFragment_.CampusListFragmentBuilder, CampusListFragment>
    {


        /**
         * Returns a CampusListFragment_ so that the injection above runs; the arguments come from
         * withProvinceId and withType.
         */
        public CampusListFragment build() {
            CampusListFragment_ fragment_ = new CampusListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CampusListFragment_.CampusListFragmentBuilder withProvinceId(String provinceId) {
            args.putString("provinceID", provinceId);
            return this;
        }

        public CampusListFragment_.CampusListFragmentBuilder withType(String type) {
            args.putString("type", type);
            return this;
        }

    }

}
