/*
 * Extends GoodsDetailActivity by filling in its dependencies, intent extras and views, and by
 * moving two of its methods onto background threads. onCreate first stores the server access
 * object, selected school, user info, a loading dialog and the extras. It then runs the parent
 * onCreate and sets the layout. Setting the layout fires onViewChanged, which binds the views and
 * click handlers and ends by calling initView. submitJudge and loadGoodsDetail run the parent code
 * on BackgroundExecutor, and GoodsDetailIntentBuilder writes extras under the same keys that
 * initBanner reads back.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

public final class GoodsDetailActivity_
    extends GoodsDetailActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier fired by every setContentView variant; it holds this activity as its listener once
     * initServices has registered it during onCreate.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Returns a builder whose intent targets this subclass, so the wiring here runs; when the
     * context is an Activity, a result started through startForResult returns to it.
     */
    public static GoodsDetailActivity_.GoodsDetailIntentBuilder intentBuilder(Context context) {
        return new GoodsDetailActivity_.GoodsDetailIntentBuilder(context);
    }

    /**
     * Builder launched from a support fragment; startForResult then delivers the result to that
     * fragment's onActivityResult.
     */
    public static GoodsDetailActivity_.GoodsDetailIntentBuilder intentBuilder(Fragment supportFragment) {
        return new GoodsDetailActivity_.GoodsDetailIntentBuilder(supportFragment);
    }

    /**
     * Called from onCreate before the parent onCreate, so the parent already sees these fields
     * set. The register call adds this activity to viewNotifier, because onCreate installed it as
     * the current notifier just before.
     */
    private void initServices(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao=ServerDao_.getInstance_(this);
        selectedSchool=SelectedSchoolEntity_.getInstance_(this);
        userInfo=SingletonUserInfoEntity.getInstance(this);
        loadingDialog=RotatingLoadingDialog.create(this);
        initBanner();
    }

    /**
     * Copies the extras into source, goodsId and schoolId. A key that is absent leaves its field
     * unchanged, so after setIntent an old value stays if the new intent lacks that key; with no
     * extras at all nothing is set.
     */
    private void initBanner() {
        Bundle extras__ = getIntent().getExtras();
        if (extras__!= null) {
            if (extras__.containsKey("from")) {
                // The builder's title method stores its value under "from", so a title given there
                // ends up in source.
                source=extras__.getString("from");
            }
            if (extras__.containsKey("goodsid")) {
                goodsId=extras__.getString("goodsid");
            }
            if (extras__.containsKey("schoolID")) {
                schoolId=extras__.getString("schoolID");
            }
        }
    }

    @Override
    void submitJudge(final String content, final String uname, final String tel, final String wxchat) {
        // Returns at once; the parent implementation runs later on a BackgroundExecutor thread
        // under task id "sendMessage", with no delay and no serial key, so it runs off the main
        // thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("sendMessage", 0L, "") {


            @Override
            public void execute() {
                try {
                    GoodsDetailActivity_.super.submitJudge(content, uname, tel, wxchat);
                } catch (Throwable $ex) {
                    // Any exception from the parent code goes to the default uncaught handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), $ex);
                }
            }

        }
        );
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews viewSource) {
        // Each cast must match the view type in activity_goodsdetail, or a ClassCastException is
        // thrown here; an id missing from the layout leaves its field null.
        inputContainer=((LinearLayout)viewSource.findViewById(R.id.mainLayout));
        titleText=((TextView) viewSource.findViewById(R.id.detail_title));
        priceText=((TextView) viewSource.findViewById(R.id.price));
        locationText=((TextView) viewSource.findViewById(R.id.address));
        browseText=((TextView) viewSource.findViewById(R.id.look));
        descriptionText=((TextView) viewSource.findViewById(R.id.content));
        nicknameText=((TextView) viewSource.findViewById(R.id.username));
        phoneText=((TextView) viewSource.findViewById(R.id.phone));
        wechatText=((TextView) viewSource.findViewById(R.id.wchat));
        headImage=((ImageView) viewSource.findViewById(R.id.userimg));
        guaranteeImage=((ImageView) viewSource.findViewById(R.id.toubao));
        contactView=((ImageView) viewSource.findViewById(R.id.shareimg));
        editView=((TextView) viewSource.findViewById(R.id.edittext));
        refreshView=((PullToRefreshScrollView) viewSource.findViewById(R.id.scrollview));
        contentFrame=((FrameLayout) viewSource.findViewById(R.id.mainfragment));
        bannerContainer=((LinearLayout) viewSource.findViewById(R.id.layout_01));
        picContainer=((LinearLayout) viewSource.findViewById(R.id.loadpiclayout));
        judgeListView=((NoScrollListView) viewSource.findViewById(R.id.nolistView));
        // These five views are needed only for their click handlers, so they stay local, and each
        // handler is attached only when its view exists.
        View view_phoneLayout = viewSource.findViewById(R.id.phone_layout);
        View view_contactButton = viewSource.findViewById(R.id.liaoyiliao);
        View view_leftButton = viewSource.findViewById(R.id.left_btn);
        // The view with id share calls editGoods, and the one with id edit calls publishJudge, as
        // wired below.
        View view_editButton = viewSource.findViewById(R.id.share);
        View view_publishButton = viewSource.findViewById(R.id.edit);
        if (view_phoneLayout!= null) {
            view_phoneLayout.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsDetailActivity_.this.callSeller();
                }

            }
            );
        }
        if (view_contactButton!= null) {
            view_contactButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsDetailActivity_.this.contactSeller();
                }

            }
            );
        }
        if (view_leftButton!= null) {
            view_leftButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsDetailActivity_.this.finishPage();
                }

            }
            );
        }
        if (view_editButton!= null) {
            view_editButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsDetailActivity_.this.editGoods();
                }

            }
            );
        }
        if (view_publishButton!= null) {
            view_publishButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GoodsDetailActivity_.this.publishJudge();
                }

            }
            );
        }
        // Runs last so that initView in the parent finds every field above already bound.
        initView();
    }

    @Override
    void loadGoodsDetail() {
        // Runs the parent loading under task id "setDate", the same id
        // GoodsListActivity_.requestGoodsList uses, so BackgroundExecutor.cancelAll with
        // "setDate", as GoodsListActivity.onDestroy calls it, also matches this task.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("setDate", 0L, "") {


            @Override
            public void execute() {
                try {
                    GoodsDetailActivity_.super.loadGoodsDetail();
                } catch (Throwable $ex) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), $ex);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handling runs first for every request code; only code 2 is then routed to
        // onImagesPicked with the result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  2 : {
                onImagesPicked(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. Fields and extras are set before the parent onCreate, and the
        // previous notifier is restored afterwards so this one stays scoped to this activity. Only
        // then is the layout set, which triggers onViewChanged.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_goodsdetail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content is in place, so onViewChanged rebinds the fields whenever the
        // content is replaced; the two overloads below do the same.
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
        // Re-reads the extras from the new intent so later code sees its goods id and school id;
        // views are not rebound and nothing is reloaded here.
        initBanner();
    }

    /**
     * Fluent builder that stores extras in the intent and launches this subclass.
     */
    public static class GoodsDetailIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<GoodsDetailActivity_.GoodsDetailIntentBuilder>
    {

        /**
         * Set only by the fragment constructor; when present it takes priority in startForResult.
         */
        private Fragment supportFragment;
        private android.app.Fragment fragment;

        public GoodsDetailIntentBuilder(Context context) {
            super(context, GoodsDetailActivity_.class);
        }

        public GoodsDetailIntentBuilder(Fragment fragment) {
            // The context comes from getActivity, so the fragment must be attached to an activity
            // when the builder is created.
            super(fragment.getActivity(), GoodsDetailActivity_.class);
            supportFragment = fragment;
        }

        public GoodsDetailActivity_.GoodsDetailIntentBuilder title(String title) {
            return super.extra("from", title);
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
         * The key "goodsid" matches the one initBanner reads, and "schoolID" below matches in the
         * same way.
         */
        public GoodsDetailActivity_.GoodsDetailIntentBuilder goodsId(String goodsId) {
            return super.extra("goodsid", goodsId);
        }

        public GoodsDetailActivity_.GoodsDetailIntentBuilder schoolId(String schoolId) {
            return super.extra("schoolID", schoolId);
        }

    }

}
