/*
 * Subclass of SpecialGoodsListActivity that injects serverDao and selectedSchool, reads classid,
 * flag, position and position_id from the intent extras, binds the grid, back button and search
 * bar, and runs requestGoodsList on a background task. onCreate registers with its own view
 * notifier before setting the layout, so setContentView fires onViewChanged, which binds the views
 * and then calls initViews. GoodsListIntentBuilder writes the same four extra keys that
 * injectExtras_ reads.
 */
package com.renranor.asforum.taojingpin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialGoodsListActivity_ extends SpecialGoodsListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static GoodsListIntentBuilder intent(Context context) {
        return new GoodsListIntentBuilder(context);
    }

    /**
     * Runs before super.onCreate and before the layout is set, so the server object, the school
     * and the extras are ready when initViews sends the first request.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each field changes only when its key is present. Missing keys leave a field as it was, which
     * is null on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("classid")) {
                classId = extras_.getString("classid");
            }
            if (extras_.containsKey("flag")) {
                flag = extras_.getString("flag");
            }
            if (extras_.containsKey("position")) {
                position = extras_.getString("position");
            }
            if (extras_.containsKey("position_id")) {
                positionId = extras_.getString("position_id");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gridView = ((PullToRefreshGridView) hasViews.findViewById(R.id.gridView));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_search_layout = hasViews.findViewById(R.id.search_layout);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpecialGoodsListActivity_.this.goBack();
                }

            }
            );
        }
        if (view_search_layout!= null) {
            view_search_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpecialGoodsListActivity_.this.openSearch();
                }

            }
            );
        }
        initViews();
    }

    @Override
    void requestGoodsList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setDate", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpecialGoodsListActivity_.super.requestGoodsList();
                } catch (Throwable e) {
                    // A failure inside the task is passed to the default uncaught-exception
                    // handler rather than dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_specialgoodslist);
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

    /**
     * Builder for starting this screen. Its four setters write the classid, flag, position and
     * position_id extras, the keys that injectExtras_ reads.
     */
    public static class GoodsListIntentBuilder
        extends ActivityIntentBuilder<GoodsListIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public GoodsListIntentBuilder(Context context) {
            super(context, SpecialGoodsListActivity_.class);
        }

        public GoodsListIntentBuilder classId(String classId) {
            return super.extra("classid", classId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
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
            return new PostActivityStarter(context);
        }

        public GoodsListIntentBuilder flag(String flag) {
            return super.extra("flag", flag);
        }

        public GoodsListIntentBuilder position(String position) {
            return super.extra("position", position);
        }

        public GoodsListIntentBuilder positionId(String positionId) {
            return super.extra("position_id", positionId);
        }

    }

}
