/*
 * Adds view binding, click wiring, dependency lookup and background threading to
 * TaoJingPinFragment through the AndroidAnnotations runtime. onCreate installs this fragment's own
 * notifier, fetches the singleton helpers and calls the parent. onCreateView keeps the root view
 * that findViewById searches. onViewCreated then fires the notifier, so onViewChanged binds the
 * view fields, attaches listeners and calls initViews. onDestroyView clears those fields again,
 * and the two request methods run the parent's versions off the calling thread.
 */
package com.renranor.asforum.mainfragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.TaojingpinBrandBean;
import com.renranor.asforum.emoji.SharedFacePagerController;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaoJingPinFragment_
    extends TaoJingPinFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the fragment's layout, set in onCreateView and cleared in onDestroyView; every
     * lookup made through findViewById depends on it.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registers this fragment with whichever notifier is current, so it must run while onCreate
     * has this fragment's own notifier installed. It also fills the three helper fields from their
     * singletons, using the hosting activity as the context.
     */
    private void initDependencies(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        classTabHelper = SharedFacePagerController.getInstance(getActivity());
        serverDao = ServerDao_.getInstance_(getActivity());
        userEntity = SingletonUserInfoEntity.getInstance(getActivity());
    }

    /**
     * Called once the view exists, through onViewCreated, to copy views from the inflated layout
     * into the parent's fields. A view missing from the layout comes back as null, which is why
     * each listener below is attached only after a null check.
     */
    public void onViewChanged(HasViews hasviews) {
        topBannerContainer = (LinearLayout)hasviews.findViewById(R.id.layout_01);
        bottomBannerContainer = (LinearLayout)hasviews.findViewById(R.id.layout_02);
        titleLayout = (FrameLayout)hasviews.findViewById(R.id.mainLayout);
        refreshScroll = (PullToRefreshScrollView)hasviews.findViewById(R.id.pullToRefreshScrollView);
        viewPager = (ViewPager)hasviews.findViewById(R.id.serviceViewPager);
        indicatorLayout = (LinearLayout)hasviews.findViewById(R.id.mDotsLayout);
        classGridView = (NoScrollGridView)hasviews.findViewById(R.id.gridView);
        zoneImage1 = (ImageView)hasviews.findViewById(R.id.specail_img);
        zoneImage2 = (ImageView)hasviews.findViewById(R.id.newtoday_img);
        zoneImage3 = (ImageView)hasviews.findViewById(R.id.baokuan_img);
        heroLayout = (LinearLayout)hasviews.findViewById(R.id.layout_03);
        View view = hasviews.findViewById(R.id.search_layout);
        // The three zone images and the search layout share one handler: each click passes the
        // clicked view itself to attachProgressView.
        if (zoneImage1 != null) {
            zoneImage1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    TaoJingPinFragment_.this.attachProgressView(view);
                }

            });

        }
        if (zoneImage2 != null) {
            zoneImage2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    TaoJingPinFragment_.this.attachProgressView(view);
                }

            });

        }
        if (zoneImage3 != null) {
            zoneImage3.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    TaoJingPinFragment_.this.attachProgressView(view);
                }

            });

        }
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    TaoJingPinFragment_.this.attachProgressView(view);
                }

            });

        }
        // Clicking a grid cell takes the adapter's item at that position and casts it to
        // TaojingpinBrandBean, so the grid's adapter must hold beans of that type.
        if (classGridView != null) {
            classGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                    onBrandClick((TaojingpinBrandBean)adapterview.getAdapter().getItem(i));
                }

            });

        }
        // Runs last, so initViews sees every field and listener already bound.
        initViews();
    }

    /**
     * Queues the parent's requestLunBo on a BackgroundExecutor worker with no delay and returns at
     * once, so the parent's code runs away from the caller's thread. requestGuideIndex below uses
     * the same pattern.
     */
    void requestLunBo(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0L, "") {

            public void execute() {
                try {
                    TaoJingPinFragment_.super.requestLunBo(url);
                } catch (Throwable throwable) {
                    // A failure in the background task goes to the thread's default
                    // uncaught-exception handler, so the error is reported rather than dropped
                    // silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    void requestGuideIndex() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setDate", 0L, "") {

            public void execute() {
                try {
                    TaoJingPinFragment_.super.requestGuideIndex();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Returns null before onCreateView has run and after onDestroyView, because rootView is null
     * at those times.
     */
    public View findViewById(int i) {
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(i);
        }
    }

    public void onCreate(Bundle bundle) {
        // Swaps in this fragment's notifier for the length of creation and puts the previous one
        // back afterwards, so listeners registered here attach only to this fragment's notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Uses the parent's view if it builds one; only when that is null does it inflate
        // fragment_taojingpin itself.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null) {
            rootView = layoutinflater.inflate(R.layout.fragment_taojingpin, viewgroup, false);
        }
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views lets the old view tree be collected while the
        // fragment instance lives on.
        rootView = null;
        topBannerContainer = null;
        bottomBannerContainer = null;
        titleLayout = null;
        refreshScroll = null;
        viewPager = null;
        indicatorLayout = null;
        classGridView = null;
        zoneImage1 = null;
        zoneImage2 = null;
        zoneImage3 = null;
        heroLayout = null;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, after the parent's own onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }
}
