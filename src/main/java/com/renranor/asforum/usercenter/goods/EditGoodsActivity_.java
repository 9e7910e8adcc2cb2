/*
 * Prepares the edit-goods screen, fills it from launch extras, wires its buttons and moves its
 * server calls off the UI thread. onCreate makes this activity's view notifier current, then runs
 * init_ (listener registration, helper and singleton lookups, loadExtras) and super.onCreate. It
 * then restores the old notifier and sets the layout. That setContentView call fires
 * onViewChanged, which binds the views, attaches click handlers and finally calls initViews, so
 * initViews sees both the extras and the bound views. Picker results come back through
 * onActivityResult by request code, and IntentBuilder writes the same extra keys that loadExtras
 * reads.
 */
package com.renranor.asforum.usercenter.goods;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.renranor.asforum.widget.HorizontalListView;
import com.zhl.library.widget.NoScrollGridView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The app launches this subclass in place of EditGoodsActivity. It supplies field setup, view
 * binding and background threading, and leaves the screen logic in the parent.
 */
public final class EditGoodsActivity_
        extends EditGoodsActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier and calls them each time
     * a content view is set; there is one per activity instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ and super.onCreate means listeners registered
        // in that window, including this activity itself, attach here rather than to whatever
        // notifier was current before; the previous one is put back right after, so the swap stays
        // local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate is what triggers onViewChanged, so the parent's
        // onCreate runs before any view field is bound.
        setContentView(com.renranor.asforum.R.layout.activity_sendgoods);
    }

    /**
     * Fills these fields before the parent's onCreate runs, so the parent can already use
     * loadingHelper, serverDao, userInfo and the extras there.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadingHelper = RotatingLoadingDialog.create(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        loadExtras();
    }

    /**
     * Copies each extra present in the launch intent into its field; a key that is absent leaves
     * the field as it was, and a null extras bundle changes nothing. For example, an intent
     * carrying only goodsid and title updates those two fields and keeps every other field at its
     * previous value.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("goodsid")) {
                goodsId = extras_.getString("goodsid");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("desc")) {
                description = extras_.getString("desc");
            }
            if (extras_.containsKey("schooltext")) {
                schoolName = extras_.getString("schooltext");
            }
            if (extras_.containsKey("schoolId")) {
                schoolId = extras_.getString("schoolId");
            }
            if (extras_.containsKey("classonetext")) {
                firstLevelName = extras_.getString("classonetext");
            }
            if (extras_.containsKey("classoneId")) {
                firstLevelId = extras_.getString("classoneId");
            }
            if (extras_.containsKey("classtwotext")) {
                secondLevelName = extras_.getString("classtwotext");
            }
            if (extras_.containsKey("classtwoId")) {
                secondLevelId = extras_.getString("classtwoId");
            }
            if (extras_.containsKey("pricetext")) {
                price = extras_.getString("pricetext");
            }
            if (extras_.containsKey("cityname")) {
                cityName = extras_.getString("cityname");
            }
            if (extras_.containsKey("cityId")) {
                cityId = extras_.getString("cityId");
            }
            if (extras_.containsKey("areaname")) {
                areaName = extras_.getString("areaname");
            }
            if (extras_.containsKey("areaId")) {
                areaId = extras_.getString("areaId");
            }
            if (extras_.containsKey("lunList")) {
                // The two list extras are read as string array lists, under the same keys lunList
                // and gridList that the IntentBuilder setters write.
                picPaths = extras_.getStringArrayList("lunList");
            }
            if (extras_.containsKey("gridList")) {
                descPicPaths = extras_.getStringArrayList("gridList");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload calls super first, so the view tree exists before
        // onViewChanged looks up views in it.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Typed views are cast without a check: a missing id leaves the field null, while an id
        // that resolves to a different view type throws ClassCastException here.
        titleEdit = ((EditText) hasViews.findViewById(com.renranor.asforum.R.id.title_edit));
        descEdit = ((EditText) hasViews.findViewById(com.renranor.asforum.R.id.desc_edit));
        priceAnchor = ((FrameLayout) hasViews.findViewById(com.renranor.asforum.R.id.mainfragment));
        schoolView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.school));
        firstLevelView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.classify_goods));
        secondLevelView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.secclassify_goods));
        priceView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.price));
        cityView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.city_text));
        areaView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.area_text));
        checkBox = ((CheckBox) hasViews.findViewById(com.renranor.asforum.R.id.checkbox));
        titleView = ((TextView) hasViews.findViewById(com.renranor.asforum.R.id.titletext));
        picListView = ((HorizontalListView) hasViews.findViewById(com.renranor.asforum.R.id.hlistView));
        descGridView = ((NoScrollGridView) hasViews.findViewById(com.renranor.asforum.R.id.nogridView));
        View view_back = hasViews.findViewById(com.renranor.asforum.R.id.left_btn);
        View view_school = hasViews.findViewById(com.renranor.asforum.R.id.school_layout);
        View view_classify = hasViews.findViewById(com.renranor.asforum.R.id.classify_layout);
        View view_secclassify = hasViews.findViewById(com.renranor.asforum.R.id.secclassify_layout);
        View view_price = hasViews.findViewById(com.renranor.asforum.R.id.price_layout);
        View view_location = hasViews.findViewById(com.renranor.asforum.R.id.location_layout);
        View view_sure = hasViews.findViewById(com.renranor.asforum.R.id.sure);
        // Click targets are null-checked, so a layout that lacks one of these ids simply leaves
        // that action unwired.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.goBack();
                }

            }
            );
        }
        if (view_school!= null) {
            view_school.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.openCampusSelect();
                }

            }
            );
        }
        if (view_classify!= null) {
            view_classify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.chooseFirstLevel();
                }

            }
            );
        }
        if (view_secclassify!= null) {
            view_secclassify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.chooseSecondLevel();
                }

            }
            );
        }
        if (view_price!= null) {
            view_price.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.showPriceDialog();
                }

            }
            );
        }
        if (view_location!= null) {
            view_location.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.chooseLocation();
                }

            }
            );
        }
        if (view_sure!= null) {
            view_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditGoodsActivity_.this.submit();
                }

            }
            );
        }
        // initViews runs last, so every view field and click handler is already in place when it
        // runs.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super handles the result first. Request codes 1, 2 and 3 then go to onCampusResult,
        // onPicResult and onDescPicResult with the raw result code and data, and any other code is
        // ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onCampusResult(resultCode, data);
                break;
            case 2:
                onPicResult(resultCode, data);
                break;
            case 3:
                onDescPicResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reloads extras whenever the intent is replaced, overwriting only the fields whose keys
        // the new intent carries; views that are already filled are not refreshed by this call.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    void requestOneLevelList() {
        // The parent's request runs as a BackgroundExecutor task with id setClassifyone and no
        // delay. The call therefore returns at once, and the request itself runs off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifyone", 0, "") {


            @Override
            public void execute() {
                try {
                    EditGoodsActivity_.super.requestOneLevelList();
                } catch (Throwable e) {
                    // A Throwable from the parent's request is passed to the default
                    // uncaught-exception handler instead of staying inside the executor's task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void requestTwoLevelList() {
        // Same off-thread wrapper as requestOneLevelList, under task id setClassifytwo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifytwo", 0, "") {


            @Override
            public void execute() {
                try {
                    EditGoodsActivity_.super.requestTwoLevelList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void requestLocationList() {
        // Same off-thread wrapper, under task id getLocation, for the parent's location list
        // request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getLocation", 0, "") {


            @Override
            public void execute() {
                try {
                    EditGoodsActivity_.super.requestLocationList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendGoodsRequest() {
        // Same off-thread wrapper, under task id sendGoods, so submitting does not block the UI
        // thread while the parent's request runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sendGoods", 0, "") {


            @Override
            public void execute() {
                try {
                    EditGoodsActivity_.super.sendGoodsRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Entry point for launching this screen; set the extras the screen should open with on the
     * returned builder, then start it.
     */
    public static EditGoodsActivity_.IntentBuilder intentBuilder(Context context) {
        return new EditGoodsActivity_.IntentBuilder(context);
    }

    /**
     * Each setter stores one extra under the exact key loadExtras reads, and every key loadExtras
     * reads has a setter here. Renaming a key on only one side leaves that field unset on launch,
     * with no error.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<EditGoodsActivity_.IntentBuilder>
    {

        /**
         * Neither fragment field is assigned by this builder's constructor or setters, so
         * startForResult takes the context branch.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, EditGoodsActivity_.class);
        }

        public EditGoodsActivity_.IntentBuilder setGoodsId(String goodsid) {
            return super.extra("goodsid", goodsid);
        }

        public EditGoodsActivity_.IntentBuilder setLunList(ArrayList<String> lunList) {
            return super.extra("lunList", lunList);
        }

        /**
         * Chooses how to launch: through a support fragment, then a platform fragment (passing
         * options only from API 16), then the context. An Activity context goes through
         * ActivityCompat, so the result returns to that activity's onActivityResult. Any other
         * context uses plain startActivity, which drops the request code and delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public EditGoodsActivity_.IntentBuilder setTitle(String title) {
            return super.extra("title", title);
        }

        public EditGoodsActivity_.IntentBuilder setGridList(ArrayList<String> gridList) {
            return super.extra("gridList", gridList);
        }

        public EditGoodsActivity_.IntentBuilder setDesc(String desc) {
            return super.extra("desc", desc);
        }

        public EditGoodsActivity_.IntentBuilder setSchoolText(String schoolText) {
            return super.extra("schooltext", schoolText);
        }

        public EditGoodsActivity_.IntentBuilder setSchoolId(String schoolId) {
            return super.extra("schoolId", schoolId);
        }

        public EditGoodsActivity_.IntentBuilder setClassOneText(String classoneText) {
            return super.extra("classonetext", classoneText);
        }

        public EditGoodsActivity_.IntentBuilder setClassOneId(String classoneId) {
            return super.extra("classoneId", classoneId);
        }

        public EditGoodsActivity_.IntentBuilder setClassTwoText(String classtwoText) {
            return super.extra("classtwotext", classtwoText);
        }

        public EditGoodsActivity_.IntentBuilder setClassTwoId(String classtwoId) {
            return super.extra("classtwoId", classtwoId);
        }

        public EditGoodsActivity_.IntentBuilder setPriceText(String pricetext) {
            return super.extra("pricetext", pricetext);
        }

        public EditGoodsActivity_.IntentBuilder setCityName(String cityname) {
            return super.extra("cityname", cityname);
        }

        public EditGoodsActivity_.IntentBuilder setCityId(String cityId) {
            return super.extra("cityId", cityId);
        }

        public EditGoodsActivity_.IntentBuilder setAreaName(String areaname) {
            return super.extra("areaname", areaname);
        }

        public EditGoodsActivity_.IntentBuilder setAreaId(String areaId) {
            return super.extra("areaId", areaId);
        }

    }

}
