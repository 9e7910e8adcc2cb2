/*
 * Concrete search activity that reads the flag, position and position_id extras into
 * SearchActivity's fields, binds its views and click handlers through the AndroidAnnotations
 * notifier, and moves the hot-search request onto a background thread. onCreate fills serverDao
 * and the extras first and then sets the layout. The layout's notification runs onViewChanged,
 * which ends in init. IntentBuilder_ is how other screens open search: each setter stores one
 * extra under the key that readIntentExtras looks for.
 */
package com.renranor.asforum.shoppingmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.SearchGridViewBean;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is made current around init_ and the base onCreate so that the
        // listener registration goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means views are bound, and init runs, with serverDao and the
        // extras already in place.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload rebinds the views and calls init again, which rebuilds the adapter and
        // repeats the hot-search request.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchEdit = ((EditText) hasViews.findViewById(R.id.searchedit));
        gridView = ((GridView) hasViews.findViewById(R.id.gridView));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_search = hasViews.findViewById(R.id.search);
        // The back and search views share attachProgressView, which branches on the clicked view's
        // id.
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.attachProgressView(view);
                }

            }
            );
        }
        if (view_search!= null) {
            view_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.attachProgressView(view);
                }

            }
            );
        }
        if (gridView!= null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem is cast to SearchGridViewBean, so the grid's adapter must hold only
                    // those beans.
                    SearchActivity_.this.openGoodsList(((SearchGridViewBean) parent.getAdapter().getItem(position)));
                }


            }
            );
        }
        // init comes after the grid is looked up and its listeners are set, because it calls
        // setMainView and setAdapter on gridView.
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle, all three fields keep their current values.
        if (extras_!= null) {
            if (extras_.containsKey("flag")) {
                // A key that is present but maps to null or to a non-String value still sets the
                // field to null, since Bundle.getString returns null in both cases.
                sourceFlag = ((String) extras_.getString("flag"));
            }
            if (extras_.containsKey("position")) {
                position = ((String) extras_.getString("position"));
            }
            if (extras_.containsKey("position_id")) {
                positionId = ((String) extras_.getString("position_id"));
            }
        }
    }

    public static SearchActivity_ .IntentBuilder_ createIntentBuilder(Context context) {
        return new SearchActivity_ .IntentBuilder_(context);
    }

    @Override
    void requestHotSearch() {
        // Runs the HotSearch call as task sethotList with no delay and an empty serial. Throwables
        // go to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sethotList", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchActivity_.super.requestHotSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * This constructor leaves both fragment fields null, so starting always goes by the
         * context.
         */
        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public SearchActivity_ .IntentBuilder_ flag(String flag) {
            // The key must match the one readIntentExtras reads, where flag becomes sourceFlag.
            // Empty strings, such as those MoreClassifyActivity passes, are stored and read back
            // as empty.
            return super.extra("flag", flag);
        }

        public SearchActivity_ .IntentBuilder_ position(String position) {
            return super.extra("position", position);
        }

        public SearchActivity_ .IntentBuilder_ positionId(String positionId) {
            // Stored under position_id, the key readIntentExtras expects for positionId.
            return super.extra("position_id", positionId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting is tried in order: support fragment, then platform fragment, then an
            // Activity. From a plain Context no result can come back, so requestCode is dropped
            // and the activity is simply started.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overloads that take an options Bundle need API 16 (Jelly Bean), so older
                    // devices start without lastOptions.
                    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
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
