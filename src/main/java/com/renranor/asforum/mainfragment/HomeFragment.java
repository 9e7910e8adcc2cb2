/*
 * Builds and drives the app's home screen: a banner carousel, six fixed goods slots, a
 * forum-section grid, an inquiry-link grid and the current school label. Each request goes through
 * ServerDao with a "JUDGEMETHOD" key naming the call. Responses come back to
 * serverDaoRequestListener, which turns the method name and ErrorCode into a message code for
 * messageHandler, and the handler does all view updates. A location fix from LocationHelper
 * triggers an AutoChoiceSchool request that can set or replace selectedSchool, which is persisted
 * through PrefsHelper. The school label is broadcast on EventBus as an IndexedNameEntity with
 * index 1, and index 2 events open school selection. Forum sections are merged into the local
 * HomeModuleDao table and read back from it, so the grid survives failed requests.
 */
package com.renranor.asforum.mainfragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.HomeModuleAdapter2;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.IndexedNameEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.emoji.ChangeSchoolDialog;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.LocationHelper;
import com.renranor.asforum.emoji.SignDialog;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.forum.FileZoneActivity_;
import com.renranor.asforum.forum.FindBusinessActivity_;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.forum.ForumModuleActivity_;
import com.renranor.asforum.forum.ModuleManagerActivity_;
import com.renranor.asforum.forum.QuestionnaireActivity_;
import com.renranor.asforum.forum.VoteareaActivity_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.GoodsListActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.view.SearchActivity_;
import com.renranor.asforum.view.SelectCampusActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DensityUtils;
import com.zhl.library.util.EditorCallback;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements LocationHelper.LocationCallback, IServerDaoRequestListener, BannerView.OnBannerClickListener {

    /**
     * Slot views for the six goods positions: slot N is filled by picNView, descNView and
     * goodsTitleN when the goods response is handled, and its title is reused when that slot is
     * tapped.
     */
    ImageView pic1View, pic2View, pic3View, pic4View, pic5View, pic6View;
    TextView desc1View, desc2View, desc3View, desc4View, desc5View, desc6View;
    TextView goodsTitle1, goodsTitle2, goodsTitle3, goodsTitle4, goodsTitle5, goodsTitle6;

    TextView schoolNameView;
    /**
     * Shows the points returned by a successful Sign request (message 1006).
     */
    SignDialog scoreView;

    PullToRefreshScrollView refreshScrollView;
    LinearLayout headerLayout, bannerContainer;
    LinearLayout sectionContainer;
    FrameLayout rootFrame;
    LoadingDialog loadingDialog;

    /**
     * forumAdapter holds FORUM entities from the local table plus one trailing MORE tile;
     * inquireAdapter holds the CHECK link entities built from the WebLink response.
     */
    private HomeModuleAdapter2 forumAdapter, inquireAdapter;

    /**
     * Carries the location fields sent with AutoChoiceSchool (filled in onLocation) and the userId
     * and session sent with the plate list, sign and banner-click requests.
     */
    UserInfoEntity userLocation;
    ChangeSchoolDialog confirmDialog;
    LocationHelper locationHelper;
    ServerDao serverDao;
    /**
     * Current school; an empty schoolId means none is chosen yet, which makes the label read
     * "请手动选择" and blocks opening forum sections.
     */
    SelectedSchoolEntity selectedSchool;
    private BannerView bannerView;
    /**
     * Replaced with a new list on every banner update rather than being edited in place.
     */
    private ArrayList<BannerBean> bannerList;

    /**
     * Goods ids for slots 1 to 6; each stays null until a goods response with at least six entries
     * fills that slot, and is passed as both positionId and classId when the slot is opened.
     */
    private String goodsId1, goodsId2, goodsId3, goodsId4, goodsId5, goodsId6;

    /**
     * Both are re-read from preferences whenever the page becomes visible; locationEnabled is also
     * cleared when the user picks "ignore" in the switch-school dialog, which stops later switch
     * prompts.
     */
    private boolean locationEnabled, loggedIn;

    @Override
    protected void onRefresh() {

    }

    /**
     * Sets up the screen and fires the first round of requests. It registers with EventBus, so it
     * has to run once and be paired with the unregister in onDestroy, or events would be delivered
     * twice or after the fragment is gone. The index-1 post publishes the label text to other
     * subscribers; this fragment's own onEvent ignores index 1.
     */
    void initViews() {
        EventBus.getDefault().register(this);
        schoolNameView.setText("正在获取您的位置...");
        EventBus.getDefault().post(new IndexedNameEntity(1, "正在获取您的位置..."));

        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // Pull-to-refresh requests banners, goods, plates and links again; the banners go into the
        // banner view already shown. The overridden onRefresh above is not used for this.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {//下拉刷新事件
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Whichever of these four responses is handled first ends the pull-to-refresh
                // animation, because messageHandler calls onRefreshComplete for every message.
                requestScrollPics();
                requestGoodsCategory();
                requestPlateList();
                requestWebLinks();
            }
        });

        // The inflater must be set before addForumSection and addInquirySection, which inflate
        // their section layouts with it.
        inflater = getActivity().getLayoutInflater();

        setMainView(rootFrame);

        locationHelper.setCallback(this);
        // The stored value is cast straight to boolean, so the preference must hold a Boolean.
        locationEnabled = (boolean) PrefsHelper.get("SystemSetting", "Location", 2);

        // With location on, the label keeps "正在获取您的位置..." until the location fix leads to an
        // AutoChoiceSchool response (message 1003 or 1004).
        if (locationEnabled) {
            locationHelper.start();
        } else {
            schoolNameView.setText(StringUtils.isEmpty(selectedSchool.schoolId) ?
                    "请手动选择" : selectedSchool.schoolName);
        }

        // Order matters: setupBanner creates bannerView before the banner response can reach
        // updateBanners. Each section is added before its request is sent, so forumAdapter and
        // inquireAdapter exist when the plate list and web links arrive. The forum section is
        // added above the inquiry section.
        setupBanner();
        requestScrollPics();
        requestGoodsCategory();
        addForumSection();
        requestPlateList();
        addInquirySection();
        requestWebLinks();
    }

    private void setupBanner() {
        WindowManager manager = getActivity().getWindow().getWindowManager();
        int screenWidth = manager.getDefaultDisplay().getWidth();
        // The banner keeps a 5:2 aspect, for example a 1080-pixel-wide screen gives a
        // 432-pixel-high banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 2. / 5.));
        TagLogger.getInstance("INFO").info("screenWidth:--"+screenWidth);
        bannerContainer.setLayoutParams(params);
        bannerList = new ArrayList<>();
        bannerView = new BannerView(getActivity(), bannerList, this);
        // Passes true only when setting "1" holds exactly the string "1"; any other value,
        // including the empty default, passes false.
        bannerView.setShowOrClose("1".equals(SystemSettings.getSetting("1", "")));
        bannerContainer.addView(bannerView);

        bannerContainer.setFocusable(true);
        bannerContainer.setFocusableInTouchMode(true);
        bannerContainer.requestFocus();
    }

    /**
     * The success response is read from its "Scrollpiclist" key (message 1008); an empty
     * "Section_id" is sent.
     */
    void requestScrollPics() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "ScrollPicAndGoods");
        params.put("Flag", "1");
        params.put("Section_id", "");
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * The success response carries "Goodslist", which fills the six goods slots (message 1009).
     */
    void requestGoodsCategory() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "GoodsCategory");
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Must run after onLocation has stored latitude, longitude and city in userLocation; the
     * radius is read from setting "6" at call time and search_school is always empty.
     */
    void requestAutoChoiceSchool() {
        Map params = new HashMap<>();
        params.put("JUDGEMETHOD", "AutoChoiceSchool");
        params.put("lng", userLocation.longitude);
        params.put("lat", userLocation.latitude);
        params.put("city_name", userLocation.city);
        params.put("radius", SystemSettings.getSetting("6", ""));
        params.put("search_school", "");
        TagLogger.getInstance("INFO").info(params.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * A missing userId is sent as an empty string, so the list is requested even when logged out.
     * Success goes to updateForumModules (1001); failure falls back to the cached table (1005).
     */
    void requestPlateList() {
        Map params = new HashMap<>();
        params.put("JUDGEMETHOD", "GetPlateList");
        params.put("Userid", StringUtils.isEmpty(userLocation.userId) ? "" : userLocation.userId);
        TagLogger.getInstance("INFO").info(params.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * The success response's "LinkInfo" list becomes the inquiry grid (message 1007).
     */
    void requestWebLinks() {
        Map params = new HashMap<>();
        params.put("JUDGEMETHOD", "WebLink");
        TagLogger.getInstance("INFO").info(params.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * The chosen school comes back under request code ACT_SCHOOL_LIST; onSchoolSelected shows and
     * stores it.
     */
    void openSchoolSelect() {
        SelectCampusActivity_.createFragmentIntentBuilder(this).withType("1").startForResult(ACT_SCHOOL_LIST);
    }

    void openSearch() {
        SearchActivity_.intent(this).start();
    }

    /**
     * The login flag is read again here, because the user may have logged in from this page.
     */
    void onSignClick() {
        loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
        // The loading dialog shown here is closed by messageHandler, which cancels it on every
        // message, including error code 1.
        if (loggedIn) {
            loadingDialog.showWithMessage("签到中...");
            requestSign();
        } else {
            LoginActivity_.intent(getActivity()).start();
        }
    }

    /**
     * 第一个商品
     */
    void openGoodsList1() {
        // If the goods response has not filled slot 1, goodsId1 is still null and is passed as is;
        // the title comes from the slot's current text.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId1).title(goodsTitle1.getText().toString()).classId(goodsId1).position("3").sign("goodslist").flag("1").start();

    }

    /**
     * 第二个商品
     */
    void openGoodsList2() {
        // Same as slot 1, using goodsId2 and goodsTitle2.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId2).title(goodsTitle2.getText().toString()).classId(goodsId2).position("3").sign("goodslist").flag("1").start();
    }

    /**
     * 第三个商品
     */
    void openGoodsList3() {
        // Same as slot 1, using goodsId3 and goodsTitle3.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId3).title(goodsTitle3.getText().toString()).classId(goodsId3).position("3").sign("goodslist").flag("1").start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates so no onLocation call arrives after the fragment is destroyed.
        locationHelper.stop();
        EventBus.getDefault().unregister(this);

        // cancelAll with true cancels the background tasks registered under each id and interrupts
        // any that are running.
        BackgroundExecutor.cancelAll("AutoChoiceSchool", true);
        BackgroundExecutor.cancelAll("GetPlateList", true);
        BackgroundExecutor.cancelAll("getIntegrail", true);
    }

    /**
     * Runs on the main thread. Only index 2 is acted on, by opening school selection; index 1
     * posts, including the ones this fragment sends itself, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedNameEntity param) {
        int code = param.index;
        if (code == 2) {
            openSchoolSelect();
        }
    }

    /**
     * 第四个商品
     */
    void openGoodsList4() {
        // Same as slot 1, using goodsId4 and goodsTitle4.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId4).title(goodsTitle4.getText().toString()).classId(goodsId4).position("3").sign("goodslist").flag("1").start();
    }
    /**
     * 第五个商品
     */
    void openGoodsList5() {
        // Same as slot 1, using goodsId5 and goodsTitle5.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId5).title(goodsTitle5.getText().toString()).classId(goodsId5).position("3").sign("goodslist").flag("1").start();
    }
    /**
     * 第六个商品
     */
    void openGoodsList6() {
        // Same as slot 1, using goodsId6 and goodsTitle6.
        GoodsListActivity_.intentBuilder(this).searchFlag("3").positionId(goodsId6).title(goodsTitle6.getText().toString()).classId(goodsId6).position("3").sign("goodslist").flag("1").start();
    }
    /**
     * Uses the userId and session held in userLocation, and "type" from setting "0" with "0" as
     * default; success shows the earned points (1006).
     */
    void requestSign() {
        Map params = new HashMap<>();
        params.put("JUDGEMETHOD", "Sign");
        params.put("userid", userLocation.userId);
        params.put("session", userLocation.session);
        params.put("type", SystemSettings.getSetting("0", "0"));
        // Only the key names are logged, not the userid or session values.
        Log.i("INFO", "签到Map：" + params.keySet());

        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the fragment, and
     * all view changes from server responses happen in handleMessage.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message carries the response map as obj, including codes with no case below.
            final Map result = (Map) msg.obj;
            // Both steps run before the switch, so any response, even an error or an unknown code,
            // ends the refresh animation and closes the loading dialog.
            refreshScrollView.onRefreshComplete();
            loadingDialog.cancelDialog();
            switch (msg.what) {
                // Plate list succeeded: the "Platelist" entries are merged into the local table
                // and the grid is reloaded from it.
                case 1001:
                    showContent();
                    if (result != null) {
                        List<Map<String, Object>> resList = (List<Map<String, Object>>) result.get("Platelist");
                        updateForumModules(resList);
                    }
                    break;
                case 1002:
                    showContent();
                    break;
                // AutoChoiceSchool succeeded and only the first "conform_school" entry is used.
                // With no current school it is adopted and persisted without asking. When a
                // different school is already set and location is enabled, the user is asked
                // whether to switch.
                case 1003: {
                    if (result != null) {
                        List<Map<String, Object>> resList = (List<Map<String, Object>>) result.get("conform_school");
                        if (resList != null && resList.size() > 0) {
                            final Map<String, Object> map = resList.get(0);
                            if (StringUtils.isEmpty(selectedSchool.schoolId)) {
                                selectedSchool.schoolId = String.valueOf(map.get("school_id"));
                                selectedSchool.schoolName = String.valueOf(map.get("name"));
                                selectedSchool.x_longitude = String.valueOf(map.get("lng"));
                                selectedSchool.y_latitude = String.valueOf(map.get("lat"));
                                selectedSchool.distance = String.valueOf(map.get("distance"));
                                selectedSchool.unit = String.valueOf(map.get("unit"));

                                // Stores the server map itself; its keys school_id, name, lng,
                                // lat, distance and unit are the same ones onSchoolSelected
                                // writes, so both paths leave the same "SCHOOL" layout.
                                PrefsHelper.edit2("SCHOOL", new EditorCallback(map));
                            } else {
                                // After the dialog's ignore option sets locationEnabled to false,
                                // later results with another school no longer prompt; the same
                                // school id never prompts.
                                if (!selectedSchool.schoolId.equals(String.valueOf(map.get("school_id"))) && locationEnabled) {
                                    confirmDialog.showMessage("是否切换：" + map.get("name") + "？");
                                    confirmDialog.setListener(new ChangeSchoolDialog.ChangeSchoolListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirming copies the same six fields as the silent
                                            // path above, then updates the label, broadcasts it
                                            // and persists the map.
                                            selectedSchool.schoolId = String.valueOf(map.get("school_id"));
                                            selectedSchool.schoolName = String.valueOf(map.get("name"));
                                            selectedSchool.x_longitude = String.valueOf(map.get("lng"));
                                            selectedSchool.y_latitude = String.valueOf(map.get("lat"));
                                            selectedSchool.distance = String.valueOf(map.get("distance"));
                                            selectedSchool.unit = String.valueOf(map.get("unit"));

                                            schoolNameView.setText(selectedSchool.schoolName);
                                            EventBus.getDefault().post(new IndexedNameEntity(1, selectedSchool.schoolName));

                                            PrefsHelper.edit2("SCHOOL", new EditorCallback(map));
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onIgnore() {
                                            // The preference is written as well as the field, so
                                            // setUserVisibleHint and the next initViews also see
                                            // location as disabled.
                                            locationEnabled = false;
                                            PrefsHelper.put("SystemSetting", "Location", Boolean.valueOf(false));
                                        }
                                    });
                                }
                            }

                            // Runs right after a dialog is shown, so the label keeps the old
                            // school until the user confirms.
                            schoolNameView.setText(selectedSchool.schoolName);
                            EventBus.getDefault().post(new IndexedNameEntity(1, selectedSchool.schoolName));

                        } else {
                            //如果当前没有学校,校园T按钮改成"请手动选择"
                            String label = StringUtils.isEmpty(selectedSchool.schoolId) ? "请手动选择" : selectedSchool.schoolName;
                            // For example, with no school chosen and an empty result the label
                            // becomes "请手动选择"; with a school already chosen it keeps that school's
                            // name.
                            schoolNameView.setText(label);
                            EventBus.getDefault().post(new IndexedNameEntity(1, label));
                        }
                    }
                }
                break;
                // AutoChoiceSchool failed: the label falls back to the current school or to
                // "请手动选择".
                case 1004:
                    schoolNameView.setText(StringUtils.isEmpty(selectedSchool.schoolId) ? "请手动选择" : selectedSchool.schoolName);
                    EventBus.getDefault().post(new IndexedNameEntity(1, StringUtils.isEmpty(selectedSchool.schoolId) ? "请手动选择" : selectedSchool.schoolName));
                    break;
                // Plate list failed: the grid is filled from whatever the local table already
                // holds.
                case 1005:
                    showContent();
                    loadForumModules();
                    break;
                // Sign succeeded; a missing "score_value" key is shown as the text "null", because
                // String.valueOf turns null into that word.
                case 1006: {
                    showContent();

                    Log.i("INFO", "mapObj sign: " + result.toString());
                    String value = String.valueOf(result.get("score_value"));
                    scoreView.showSignPoints(value);
                }
                break;
                // The link list replaces all inquiry items in one step.
                case 1007:
                    if (result != null) {
                        List<Map<String, Object>> resList = (List<Map<String, Object>>) result.get("LinkInfo");
                        updateInquireLinks(resList);
                    }
                    break;
                // An empty or missing "Scrollpiclist" leaves the banners already shown in place.
                case 1008:
                    showContent();
                    if (result != null) {
                        List<Map<String, Object>> resList = (List<Map<String, Object>>) result.get("Scrollpiclist");
                        Log.i("INFO","resList: "+resList);
                        if (resList != null && !resList.isEmpty()) {
                            updateBanners(resList);
                        }
                    }
                    break;
                // Goods are applied only when at least six entries arrive, and only the first six
                // are read. Entry i fills slot i+1 only when its "Goodspositions" is i+1; for
                // example, if entry 0 says "2", slot 1 keeps its old content and slot 2 is still
                // filled from entry 1. Each picture URL is the "Pic" value of the first element of
                // that entry's "Pic" list.
                case 1009:
                    showContent();
                    if (result != null) {
                        List<Map<String, Object>> resList = (List<Map<String, Object>>) result.get("Goodslist");
                        if (resList != null && !resList.isEmpty()) {
                            Log.i("INFO",resList.toString()+"     size: "+resList.size());
                            if(resList.size()>=6){
                                if(String.valueOf(resList.get(0).get("Goodspositions")).equals("1")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(0).get("Pic")).get(0).get("Pic")),pic1View);
                                    goodsTitle1.setText(String.valueOf(resList.get(0).get("Goodstitle")));
                                    desc1View.setText(String.valueOf(resList.get(0).get("Goodsdesc")));
                                    goodsId1 = String.valueOf(resList.get(0).get("Goodsid"));
                                }
                                if(String.valueOf(resList.get(1).get("Goodspositions")).equals("2")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(1).get("Pic")).get(0).get("Pic")),pic2View);
                                    goodsTitle2.setText(String.valueOf(resList.get(1).get("Goodstitle")));
                                    desc2View.setText(String.valueOf(resList.get(1).get("Goodsdesc")));
                                    goodsId2 = String.valueOf(resList.get(1).get("Goodsid"));
                                }
                                if(String.valueOf(resList.get(2).get("Goodspositions")).equals("3")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(2).get("Pic")).get(0).get("Pic")),pic3View);
                                    goodsTitle3.setText(String.valueOf(resList.get(2).get("Goodstitle")));
                                    desc3View.setText(String.valueOf(resList.get(2).get("Goodsdesc")));
                                    goodsId3 = String.valueOf(resList.get(2).get("Goodsid"));
                                }
                                if(String.valueOf(resList.get(3).get("Goodspositions")).equals("4")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(3).get("Pic")).get(0).get("Pic")),pic4View);
                                    goodsTitle4.setText(String.valueOf(resList.get(3).get("Goodstitle")));
                                    desc4View.setText(String.valueOf(resList.get(3).get("Goodsdesc")));
                                    goodsId4 = String.valueOf(resList.get(3).get("Goodsid"));
                                }
                                if(String.valueOf(resList.get(4).get("Goodspositions")).equals("5")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(4).get("Pic")).get(0).get("Pic")),pic5View);
                                    goodsTitle5.setText(String.valueOf(resList.get(4).get("Goodstitle")));
                                    desc5View.setText(String.valueOf(resList.get(4).get("Goodsdesc")));
                                    goodsId5 = String.valueOf(resList.get(4).get("Goodsid"));
                                }
                                if(String.valueOf(resList.get(5).get("Goodspositions")).equals("6")){
                                    ImageLoader.getInstance(HomeFragment.this).
                                            load(String.valueOf(((List<Map<String,Object>>) resList.get(5).get("Pic")).get(0).get("Pic")),pic6View);
                                    goodsTitle6.setText(String.valueOf(resList.get(5).get("Goodstitle")));
                                    desc6View.setText(String.valueOf(resList.get(5).get("Goodsdesc")));
                                    goodsId6 = String.valueOf(resList.get(5).get("Goodsid"));
                                }
                            }
                            Log.i("INFO","1 "+goodsId1+"  2  "+goodsId2+" 3 "+goodsId3+" 4 "+goodsId4+" 5 "+goodsId5+" 6 "+goodsId6);
                        }
                    }
                    break;
                // Generic failure: shows the server's "ErrorMessage"; a missing key shows the text
                // "null".
                case 1:
                    showContent();
                    if (result != null) {
                        String msg_value = String.valueOf(result.get("ErrorMessage"));
                        StringUtils.showToast(msg_value);
                    }
                    break;
            }
        }
    };

    /**
     * Maps each response to a handler code and leaves all view work to messageHandler. A type of 1
     * or 2 goes to the error toast (code 1) whatever the method. Otherwise an ErrorCode of "0000"
     * counts as success, and each method has its own success code and failure code.
     */
    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String judgeMethod, int type) {
        TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
        // Taken from messageHandler so that the message is delivered to that handler.
        Message message = messageHandler.obtainMessage();
        if (type == 1 || type == 2) {
            message.what = 1;
            message.obj = map;
            messageHandler.sendMessage(message);
            return;
        } else if ("AutoChoiceSchool".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1003;
            } else {
                message.what = 1004;
            }
        } else if ("GetPlateList".equals(judgeMethod)) {
            // Plate list failure uses 1005, which reloads the cached sections instead of showing a
            // toast.
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1001;
            } else {
                message.what = 1005;
            }
        } else if ("AutoChoiceSchool".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1001;
            } else {
                message.what = 1;
            }
        } else if ("Sign".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1006;
            } else {
                message.what = 1;
            }
        } else if ("WebLink".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1007;
            } else {
                message.what = 1;
            }
        } else if ("ScrollPicAndGoods".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1008;
            } else {
                message.what = 1;
            }
        } else if ("GoodsCategory".equals(judgeMethod)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                message.what = 1009;
            } else {
                message.what = 1;
            }
        }
        else if("LunBo".equals(judgeMethod)){
            message.what=1111;
        }
        message.obj = map;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onLocation(BDLocation loc) {
        // Stopping on the first fix means each start of LocationHelper leads to one
        // AutoChoiceSchool request.
        locationHelper.stop();
        // requestAutoChoiceSchool sends these as lat, lng and city_name.
        userLocation.latitude = "" + loc.getLatitude();
        userLocation.longitude = "" + loc.getLongitude();
        userLocation.city = loc.getCity();

        // The outcome arrives as message 1003 or 1004.
        requestAutoChoiceSchool();
    }

    // 启动校区选择和版块管理页面的请求码
    private final int ACT_SCHOOL_LIST = 1;
    /**
     * Used when the MORE tile in the forum grid is tapped.
     */
    private final int ACT_MODULE_MANAGER = 2;

    private void openBrowser(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // The intent names the stock browser component directly, so the system chooser is not
        // shown; when that app is missing, any app that handles the link is used.
        final ComponentName cn = new ComponentName("com.android.browser",
                "com.android.browser.BrowserActivity");
        intent.setComponent(cn);
        // The title argument is not used when building the intent.
        startBrowserIntent(intent);
    }

    /**
     * Tries the intent as given, then retries with its component cleared; if no app can open the
     * URI at all, the second startActivity throws ActivityNotFoundException to the caller.
     */
    private void startBrowserIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Reads selectedSchool rather than the returned Intent, so it shows and stores whatever is in
     * selectedSchool when the result arrives. The map it builds uses the same keys as the server
     * map stored on the AutoChoiceSchool path.
     */
    void onSchoolSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            schoolNameView.setText(selectedSchool.schoolName);
            EventBus.getDefault().post(new IndexedNameEntity(1, selectedSchool.schoolName));

            Map<String, Object> school = new HashMap<String, Object>();
            school.put("school_id", selectedSchool.schoolId);
            school.put("name", selectedSchool.schoolName);
            school.put("lng", selectedSchool.x_longitude);
            school.put("lat", selectedSchool.y_latitude);
            school.put("distance", selectedSchool.distance);
            school.put("unit", selectedSchool.unit);

            PrefsHelper.edit2("SCHOOL", new EditorCallback(school));
        }
    }

    /**
     * After a successful login only the local table is reloaded; no new plate list is requested.
     */
    void onLoginResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadForumModules();
        }
    }

    /**
     * Each link's URL is kept in subtitle, which the inquiry grid's click listener parses as the
     * URI to open. The whole item list is replaced, not merged.
     */
    private void updateInquireLinks(List<Map<String, Object>> list) {
        ArrayList<HomeModuleEntity> links = new ArrayList<>();
        for (Map<String, Object> item : list) {
            HomeModuleEntity link = new HomeModuleEntity();
            link.imgUrl = String.valueOf(item.get("Linkpic"));
            link.title = String.valueOf(item.get("Linkname"));
            link.subtitle = String.valueOf(item.get("Linkurl"));
            link.modle = HomeModuleEntity.HomeModle.CHECK;

            links.add(link);
        }

        inquireAdapter.setItems(links);
        inquireAdapter.notifyDataSetChanged();
    }

    /**
     * 更新轮播图
     *
     * @param list 轮播数据列表
     */
    private void updateBanners(List<Map<String, Object>> list) {
        bannerList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            BannerBean item = new BannerBean();

            ArrayList<Map<String, Object>> pic = (ArrayList<Map<String, Object>>) map.get("Pic");
            if (pic != null && pic.size() > 0) {
                item.imageUrl = String.valueOf(pic.get(0).get("Pic"));
            }
            item.skipUrl = String.valueOf(map.get("Scrollurl"));
            item.type = String.valueOf(map.get("Scrolltypeflag"));
            item.num=String.valueOf(map.get("Scrollclicknum"));
            item.title = String.valueOf(map.get("Scrollfroms"));
            item.lunbo_id=String.valueOf(map.get("lunbo_id"));
            item.time= String.valueOf(map.get("Scrolltime"));
            bannerList.add(item);
        }
        bannerView.setbeanList(bannerList);
        if(bannerList.size()>0&&!StringUtils.isEmpty(bannerList.get(0).time)){
            bannerView.setFixedRate(Integer.valueOf(bannerList.get(0).time));
        }
        bannerView.initView();
    }

    /**
     * Merges the server's forum sections into the local table and then reloads the grid from it.
     * If the table is empty, each item is inserted with its Sortnum as position. Otherwise the
     * cached rows are renumbered 0..n-1 in queryAll order and the table is cleared. Server items
     * that were cached are reinserted with their new number, and new items are appended after the
     * end. For example, cached A, B, C get 0, 1, 2; a server list of B, D, E stores B at 1, D at 4
     * and E at 5, and A and C are dropped.
     */
    private void updateForumModules(List<Map<String, Object>> list) {
        ArrayList<HomeModuleEntity> modules = (ArrayList<HomeModuleEntity>) HomeModuleDao.getInstance(getActivity())
                .queryAll();
        int count = 0;
        if(modules!=null) {
            count = modules.size();
        }
        int boundary = count;
        if (0 == count) {
            for (Map<String, Object> item : list) {
                HomeModuleEntity module = new HomeModuleEntity();
                module.imgUrl = String.valueOf(item.get("Icon"));
                module.moduleid = String.valueOf(item.get("Section_id"));
                module.title = String.valueOf(item.get("Title"));
                module.modle = HomeModuleEntity.HomeModle.FORUM;
                module.topiccount = String.valueOf(item.get("Topic_count"));
                module.todaycount = String.valueOf(item.get("Today_count"));
                module.isHot = String.valueOf(item.get("Ishot"));
                module.content = String.valueOf(item.get("Content"));
                module.type = String.valueOf(item.get("Type"));
                module.Aid = String.valueOf(item.get("Aid"));
                module.Sortnum = String.valueOf(item.get("Sortnum"));
                // Integer.valueOf throws NumberFormatException when Sortnum is missing or not a
                // number, because String.valueOf turns a missing value into "null".
                module.position = Integer.valueOf(String.valueOf(item.get("Sortnum")));
                HomeModuleDao.getInstance(getActivity()).insert(module);
            }
        } else {
            // The table is cleared before anything is reinserted, so cached sections that the
            // server no longer returns disappear; the old rows are still in the in-memory modules
            // list for the matching below.
            HomeModuleDao.getInstance(getActivity()).deleteAll();

            for (int i = 0; i < boundary; i++) {

                // Positions are reset to the order queryAll returned, which discards the stored
                // positions.
                modules.get(i).position = i;
            }
            for (Map<String, Object> item : list) {
                String moduleid = String.valueOf(item.get("Section_id"));
                HomeModuleEntity module = null;
                boolean exists = false;
                // Matching is by Section_id only; on duplicate ids in the cache the first one
                // found is updated.
                for (HomeModuleEntity entity : modules) {
                    if (moduleid.equals(entity.moduleid)) {
                        exists = true;
                        module = entity;
                        break;
                    }
                }
                if (exists) {
                    module.imgUrl = String.valueOf(item.get("Icon"));
                    module.moduleid = String.valueOf(item.get("Section_id"));
                    module.title = String.valueOf(item.get("Title"));
                    module.modle = HomeModuleEntity.HomeModle.FORUM;
                    module.topiccount = String.valueOf(item.get("Topic_count"));
                    module.todaycount = String.valueOf(item.get("Today_count"));
                    module.isHot = String.valueOf(item.get("Ishot"));
                    module.content = String.valueOf(item.get("Content"));
                    module.type = String.valueOf(item.get("Type"));
                    module.Aid = String.valueOf(item.get("Aid"));
                    module.Sortnum = String.valueOf(item.get("Sortnum"));
                    HomeModuleDao.getInstance(getActivity()).insert(module);
                } else {
                    HomeModuleEntity entity = new HomeModuleEntity();
                    entity.imgUrl = String.valueOf(item.get("Icon"));
                    entity.moduleid = String.valueOf(item.get("Section_id"));
                    entity.title = String.valueOf(item.get("Title"));
                    entity.modle = HomeModuleEntity.HomeModle.FORUM;
                    entity.topiccount = String.valueOf(item.get("Topic_count"));
                    entity.todaycount = String.valueOf(item.get("Today_count"));
                    entity.isHot = String.valueOf(item.get("Ishot"));
                    entity.content = String.valueOf(item.get("Content"));
                    entity.type = String.valueOf(item.get("Type"));
                    entity.Aid = String.valueOf(item.get("Aid"));
                    entity.Sortnum = String.valueOf(item.get("Sortnum"));
                    // boundary is incremented before it is assigned, so with n cached rows the
                    // first new section gets position n+1 and position n stays unused.
                    boundary = boundary + 1;
                    entity.position = boundary;
                    HomeModuleDao.getInstance(getActivity()).insert(entity);
                }
            }
        }
        // The grid is always reloaded from the table, not from the server list, so it shows the
        // merged order.
        loadForumModules();
    }

    /**
     * Inflates the "论坛版块" section with a grid whose adapter starts with no items; loadForumModules
     * fills it later. A tap opens the module manager for the MORE tile, a section page for FORUM
     * tiles, and a browser for CHECK tiles.
     */
    private void addForumSection() {
        View section = inflater.inflate(R.layout.item_fragment_home, null);
        TextView title = (TextView) section.findViewById(R.id.item_title);
        title.setText("论坛版块");
        NoScrollGridView gridView = (NoScrollGridView) section.findViewById(R.id.noScrollgridview);
        forumAdapter = new HomeModuleAdapter2(getActivity(), null, R.layout.item_item_fragment_home_forum);
        gridView.setAdapter(forumAdapter);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeModuleEntity module = (HomeModuleEntity) forumAdapter.items.get(position);

                if (HomeModuleEntity.HomeModle.MORE == (module).modle) {
                    ModuleManagerActivity_.intentBuilderFor(HomeFragment.this).startForResult(ACT_MODULE_MANAGER);
                } else if (module.modle == HomeModuleEntity.HomeModle.FORUM) {
                    // Forum sections open only after a school is chosen; otherwise a toast asks
                    // the user to pick one.
                    if (StringUtils.isEmpty(selectedSchool.schoolId)) {
                        StringUtils.showToast("请选择校区");

                    } else {
                        // The module type picks the screen: "4" FileZoneActivity_, "1"
                        // VoteareaActivity_, "2" QuestionnaireActivity_, "3" FindBusinessActivity_
                        // (which gets no section id), and any other value ForumModuleActivity_
                        // with the whole entity.
                        if ("4".equals(module.type)) {
                            FileZoneActivity_.intentBuilder(getActivity()).sectionId(module.moduleid).start();
                        } else if ("1".equals(module.type)) {
                            VoteareaActivity_.intent(getActivity()).setSectionId(module.moduleid).start();
                        } else if ("2".equals(module.type)) {
                            QuestionnaireActivity_.newBuilder(getActivity()).setSectionId(module.moduleid).start();
                        } else if ("3".equals(module.type)) {
                            FindBusinessActivity_.intentBuilder(getActivity()).start();
                        } else {
                            ForumModuleActivity_.intentBuilder(HomeFragment.this).withEntity(module).start();
                        }
                    }

                } else if (module.modle == HomeModuleEntity.HomeModle.CHECK) {
                    // Same explicit-browser launch as openBrowser, using the link URL kept in
                    // subtitle.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(module.subtitle);
                    intent.setData(uri);
                    final ComponentName cn = new ComponentName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    intent.setComponent(cn);
                    startBrowserIntent(intent);
                }
            }
        });

        sectionContainer.addView(section);
    }

    /**
     * Inflates the "我要查询" section as a two-column grid with 8dp gaps in both directions, converted
     * to pixels for the current screen density. Each tap opens that link's URL through
     * startBrowserIntent.
     */
    private void addInquirySection() {
        View section = inflater.inflate(R.layout.item_fragment_home, null);
        TextView title = (TextView) section.findViewById(R.id.item_title);
        title.setText("我要查询");
        NoScrollGridView gridView = (NoScrollGridView) section.findViewById(R.id.noScrollgridview);
        gridView.setHorizontalSpacing(DensityUtils.dp2px(getActivity(), 8));
        gridView.setVerticalSpacing(DensityUtils.dp2px(getActivity(), 8));
        gridView.setNumColumns(2);
        inquireAdapter = new HomeModuleAdapter2(getActivity(), null, R.layout.item_item_fragment_home_inquire);
        gridView.setAdapter(inquireAdapter);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Reads through getItem, while the forum listener reads the adapter's items list
                // directly.
                HomeModuleEntity link = (HomeModuleEntity) inquireAdapter.getItem(position);
                Uri uri = Uri.parse(link.subtitle);
                intent.setData(uri);
                final ComponentName cn = new ComponentName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                intent.setComponent(cn);
                startBrowserIntent(intent);
            }
        });

        sectionContainer.addView(section);
    }

    /**
     * Reads the forum sections with queryLimited(11L) and appends the MORE tile, so it is always
     * the last grid item and tapping it opens the module manager.
     */
    private void loadForumModules() {
        ArrayList<HomeModuleEntity> modules = (ArrayList<HomeModuleEntity>) HomeModuleDao.getInstance(getActivity())
                .queryLimited(11L);
        HomeModuleEntity more = new HomeModuleEntity();
        // The MORE tile uses a local drawable rather than a URL.
        more.imgRes = R.drawable.home_more3x;
        more.title = "更多\t\t\t\t";
        more.modle = HomeModuleEntity.HomeModle.MORE;
        modules.add(more);
        forumAdapter.setItems(modules);
        forumAdapter.notifyDataSetChanged();
    }

    //轮播图点击回调
    @Override
    public void onBannerClick(int position, BannerBean item) {
        TagLogger.getInstance("onADClickListener1").info(item.num);
        if ("1".equals(item.type)) {
            ForumDetialActivity_.builder(HomeFragment.this).withForumId(item.skipUrl).withType(1).withAdId(item.lunbo_id).start();
        } else if ("0".equals(item.type)) {
            if(item.skipUrl!=null&&(item.skipUrl.contains("http://")||item.skipUrl.contains("https://"))){
                openBrowser(item.skipUrl, item.title);
            }else{
                StringUtils.showToast("地址错误！");
            }
        }
        recordBannerClick(item.lunbo_id);
    }

    /**
     * Sent with the user's id, which may be empty when logged out; the reply has no handler case,
     * so it only ends the refresh and closes the loading dialog.
     */
    void recordBannerClick(String lunbo_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "LunBo");
        params.put("lunbo_id", lunbo_id);
        params.put("userid",userLocation.userId);
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Called whenever the page's visibility changes, possibly before initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Flags are refreshed so that a login or a location change made on another screen
            // takes effect here.
            loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
            locationEnabled = (boolean) PrefsHelper.get("SystemSetting", "Location", 2);
            // ready is tested first, so forumAdapter is never touched before the view is set up.
            // Once loadForumModules has run, the MORE tile keeps the count at one or more, so this
            // retry only fires until the first load.
            if (ready && forumAdapter.getCount() == 0) {
                requestPlateList();
            }
        }
    }
}
