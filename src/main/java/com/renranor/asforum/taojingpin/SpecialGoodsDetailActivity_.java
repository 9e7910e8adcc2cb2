/*
 * Subclass of SpecialGoodsDetailActivity that supplies what the parent expects. It injects
 * serverDao, selectedSchool and userInfo, reads goodsId from the goodsid extra, binds the layout's
 * views and click handlers, and moves requestGoodsDetail onto a background task. onCreate
 * registers with its own view notifier before setting the layout, so setContentView triggers
 * onViewChanged, which finds every view and then calls initViews. GoodsDetailIntentBuilder is how
 * callers start this screen with a goods id.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ThreeFieldBean;
import com.renranor.asforum.bean.SpecialGoodsdetailBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialGoodsDetailActivity_ extends SpecialGoodsDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier this activity registers with during onCreate. Each setContentView override
     * fires it, so the views are looked up again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static GoodsDetailIntentBuilder intent(Context context) {
        return new GoodsDetailIntentBuilder(context);
    }

    /**
     * Injects the shared server and entity objects and reads the extras. It runs before
     * super.onCreate and before the layout is set, so they are in place when initViews sends the
     * first request.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        injectExtras_();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * goodsId keeps its prior value, null at first, when there are no extras or no goodsid key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("goodsid")) {
                goodsId = extras_.getString("goodsid");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        linkTitleText = ((TextView) hasViews.findViewById(R.id.linktext));
        picTitleText = ((TextView) hasViews.findViewById(R.id.pictext));
        contentListView = ((NoScrollListView) hasViews.findViewById(R.id.nolistView));
        mainFragmentLayout = ((FrameLayout) hasViews.findViewById(R.id.mainfragment));
        titleText = ((TextView) hasViews.findViewById(R.id.detail_title));
        priceText = ((TextView) hasViews.findViewById(R.id.price));
        clickText = ((TextView) hasViews.findViewById(R.id.look));
        linkListView = ((NoScrollListView) hasViews.findViewById(R.id.nlistview));
        picLayout = ((LinearLayout) hasViews.findViewById(R.id.loadpiclayout));
        bannerLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_01));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_share = hasViews.findViewById(R.id.share);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpecialGoodsDetailActivity_.this.goBack();
                }

            }
            );
        }
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpecialGoodsDetailActivity_.this.shareGoods();
                }

            }
            );
        }
        if (contentListView!= null) {
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped row's bean is taken from the list's own adapter at that position
                    // and cast to the type that adapter holds.
                    SpecialGoodsDetailActivity_.this.openContentItem(((SpecialGoodsdetailBean) adapterView.getAdapter().getItem(position)));
                }

            }
            );
        }
        if (linkListView!= null) {
            linkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    SpecialGoodsDetailActivity_.this.openLinkItem(((ThreeFieldBean) adapterView.getAdapter().getItem(position)));
                }

            }
            );
        }
        initViews();
    }

    @Override
    void requestGoodsDetail() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setgoodsdetail", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpecialGoodsDetailActivity_.super.requestGoodsDetail();
                } catch (Throwable e) {
                    // Any failure inside the task is passed to the default uncaught-exception
                    // handler instead of being lost on the worker thread.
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
        setContentView(R.layout.activity_specialgoodsdetail);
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
     * Intent builder for this screen; goodsId writes the goodsid extra that injectExtras_ reads.
     */
    public static class GoodsDetailIntentBuilder
        extends ActivityIntentBuilder<GoodsDetailIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public GoodsDetailIntentBuilder(Context context) {
            super(context, SpecialGoodsDetailActivity_.class);
        }

        public GoodsDetailIntentBuilder goodsId(String goodsId) {
            return super.extra("goodsid", goodsId);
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

    }

}
