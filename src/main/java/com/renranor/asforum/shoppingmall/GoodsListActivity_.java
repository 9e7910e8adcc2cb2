/*
 * Extends GoodsListActivity by supplying its server access object, selected school, intent extras
 * and views, and by running both request methods on BackgroundExecutor. onCreate loads the
 * dependencies and extras before the parent onCreate, then sets the layout. Setting the layout
 * fires onViewChanged, which binds the title and grid and calls initViews. The requests run under
 * task ids "setDate" and "setSeachList", the ids GoodsListActivity.onDestroy cancels, and
 * GoodsListIntentBuilder stores each extra under the key loadExtras reads.
 */
package com.renranor.asforum.shoppingmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;

public final class GoodsListActivity_
    extends GoodsListActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier fired by every setContentView variant, with this activity registered as its
     * listener.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Returns a builder that launches this subclass so the wiring here runs; when the context is
     * an Activity, startForResult returns the result to it.
     */
    public static GoodsListActivity_.GoodsListIntentBuilder intentBuilder(Context context) {
        return new GoodsListActivity_.GoodsListIntentBuilder(context);
    }

    /**
     * Builder for a support fragment; startForResult delivers the result to that fragment.
     */
    public static GoodsListActivity_.GoodsListIntentBuilder intentBuilder(Fragment supportFragment) {
        return new GoodsListActivity_.GoodsListIntentBuilder(supportFragment);
    }

    /**
     * Runs from onCreate before the parent onCreate. Registering adds this activity to
     * viewNotifier, which onCreate has just installed as the current notifier.
     */
    private void initServices(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao=ServerDao_.getInstance_(this);
        selectedSchool=SelectedSchoolEntity_.getInstance_(this);
        loadExtras();
    }

    /**
     * Copies each extra that is present into its field, and absent keys keep the current value. A
     * missing Bundle sets nothing, which leaves sign null, so no request is sent.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                title=extras_.getString("title");
            }
            if (extras_.containsKey("position")) {
                position=extras_.getString("position");
            }
            if (extras_.containsKey("position_id")) {
                positionId=extras_.getString("position_id");
            }
            if (extras_.containsKey("classid")) {
                classId=extras_.getString("classid");
            }
            if (extras_.containsKey("flag")) {
                flag=extras_.getString("flag");
            }
            if (extras_.containsKey("sign")) {
                sign=extras_.getString("sign");
            }
            // The key is "searchflag", all lower case, matching the builder's searchFlag method.
            if (extras_.containsKey("searchflag")) {
                searchFlag=extras_.getString("searchflag");
            }
        }
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews viewSource) {
        // The casts must match activity_goodslist, and gridView must be found, because initViews
        // uses it without a null check.
        titleView=((TextView) viewSource.findViewById(R.id.listtitle));
        gridView=((PullToRefreshGridView) viewSource.findViewById(R.id.gridView));
        // The search layout opens search, and left_btn closes the screen through
        // attachProgressView; each listener is attached only if its view exists.
        View view_searchButton = viewSource.findViewById(R.id.search_layout);
        View view_leftButton = viewSource.findViewById(R.id.left_btn);
        if (view_searchButton!= null) {
            view_searchButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsListActivity_.this.openSearch();
                }

            }
            );
        }
        if (view_leftButton!= null) {
            view_leftButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsListActivity_.this.attachProgressView(view);
                }

            }
            );
        }
        // Called last so that initViews finds both fields bound.
        initViews();
    }

    @Override
    void requestGoodsList() {
        // Returns at once; the parent builds and sends the request on a background thread under
        // task id "setDate", so pageNo is read when that task runs.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("setDate", 0L, "") {


            @Override
            public void execute() {
                try {
                    GoodsListActivity_.super.requestGoodsList();
                } catch (Throwable $ex) {
                    // Exceptions go to the default uncaught handler instead of being swallowed by
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), $ex);
                }
            }

        }
        );
    }

    @Override
    void requestSearchGoods() {
        // Same pattern under task id "setSeachList", the exact spelling that
        // GoodsListActivity.onDestroy cancels.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("setSeachList", 0L, "") {


            @Override
            public void execute() {
                try {
                    GoodsListActivity_.super.requestSearchGoods();
                } catch (Throwable $ex) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), $ex);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dependencies and extras are set before the parent onCreate, the previous notifier is
        // restored, and then the layout is set, which triggers onViewChanged. onResume comes after
        // onCreate, so the first request finds the adapter already in place.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_goodslist);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content is set, so views are rebound whenever the content is
        // replaced; the two overloads below do the same.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the new intent; no request is sent here, but the next request
        // uses the new values.
        loadExtras();
    }

    /**
     * Fluent builder whose methods store extras under the keys that loadExtras reads.
     */
    public static class GoodsListIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<GoodsListActivity_.GoodsListIntentBuilder>
    {

        private Fragment supportFragment;
        private android.app.Fragment fragment;

        public GoodsListIntentBuilder(Context context) {
            super(context, GoodsListActivity_.class);
        }

        public GoodsListIntentBuilder(Fragment fragment) {
            // The context is the fragment's getActivity, so the fragment must be attached to an
            // activity.
            super(fragment.getActivity(), GoodsListActivity_.class);
            supportFragment = fragment;
        }

        public GoodsListActivity_.GoodsListIntentBuilder title(String title) {
            // Stored as "title": it is shown in the header and sent as the search text when sign
            // is "search".
            return super.extra("title", title);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * position and positionId go to the search request and are passed on to SearchActivity_.
         */
        public GoodsListActivity_.GoodsListIntentBuilder position(String position) {
            return super.extra("position", position);
        }

        public GoodsListActivity_.GoodsListIntentBuilder positionId(String positionId) {
            return super.extra("position_id", positionId);
        }

        public GoodsListActivity_.GoodsListIntentBuilder classId(String classId) {
            return super.extra("classid", classId);
        }

        public GoodsListActivity_.GoodsListIntentBuilder flag(String flag) {
            return super.extra("flag", flag);
        }

        public GoodsListActivity_.GoodsListIntentBuilder sign(String sign) {
            // sign picks the request type; without it the list screen sends no request.
            return super.extra("sign", sign);
        }

        public GoodsListActivity_.GoodsListIntentBuilder searchFlag(String searchFlag) {
            return super.extra("searchflag", searchFlag);
        }

    }

}
