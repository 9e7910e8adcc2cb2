/*
 * Builds a shopping page that makes one "GuideIndex" server request and fills a top and a bottom
 * banner, a paged class strip, a brand grid and up to three zone images from the reply. The server
 * callback does not change the UI itself: it turns each reply into a Message, and messageHandler
 * does the binding and stops the pull-to-refresh animation. initViews must run first, since it
 * creates both banner views and the brand adapter that the bind methods write into. Taps on
 * banners, classes, brands, zones and search open other activities, and each banner tap also sends
 * a "LunBo" request carrying its ID.
 */
package com.renranor.asforum.mainfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.BrandAdapter;
import com.renranor.asforum.adapter.ServiceGroupAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.ServiceBean;
import com.renranor.asforum.bean.TaojingpinBrandBean;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.FacePagerController;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.renranor.asforum.taojingpin.SpecialEverydayActivity_;
import com.renranor.asforum.taojingpin.SpecialGoodsListActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Page with the top and bottom banners, classes, brands and special zones.
 */
public class TaoJingPinFragment extends BaseFragment implements
        ServiceGroupAdapter.OnServiceSelectedListener, IServerDaoRequestListener ,BannerView.OnBannerClickListener{

    LinearLayout topBannerContainer,bottomBannerContainer;

    ImageView zoneImage1, zoneImage2, zoneImage3;

    PullToRefreshScrollView refreshScroll;

    /**
     * Lays out the class list as pages in viewPager with dots in indicatorLayout; it is set up
     * again on each successful load.
     */
    FacePagerController classTabHelper;

    ViewPager viewPager;

    LinearLayout indicatorLayout;

    NoScrollGridView classGridView;

    FrameLayout titleLayout;

    UserInfoEntity userEntity;

    LinearLayout heroLayout;

    ServerDao serverDao;

    private ArrayList<ServiceBean> classList;
    private ArrayList<BannerBean> topBanners,bottomBanners;
    private BrandAdapter goodsAdapter;
    private List<TaojingpinBrandBean> goodsList;

    private BannerView topBannerView,bottomBannerView;
    /**
     * Filled from zone_list in reply order; a click on a zone image is ignored while its ID is
     * empty.
     */
    private String zoneId1, zoneId2, zoneId3;
    private String zoneTitle1, zoneTitle2, zoneTitle3;

    /**
     * Sets the stock browser's component explicitly, so the system chooser is bypassed;
     * when that activity is absent the component is cleared so any installed browser opens it.
     */
    private void openBrowser(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setClassName("com.android.browser",    "com.android.browser.BrowserActivity");
        // If no activity matches the explicit browser component, clearing it lets the implicit
        // VIEW intent resolve to any browser; startActivity can still fail if no app handles the
        // URL.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent.setComponent(null);
        }
        startActivity(intent);
    }
    private void bindBrands(List<Map<String, Object>> maplist) {
        // A new list replaces the old one on each load, so a refresh never adds duplicate brands.
        goodsList = new ArrayList<TaojingpinBrandBean>();
        for (int i = 0; i < maplist.size(); i++) {
            TaojingpinBrandBean bean = new TaojingpinBrandBean();
            // Concatenating with "" turns a missing key into the text "null" instead of a null
            // field.
            bean.setBrandImg(maplist.get(i).get("pic") + "");
            bean.setBrandName(maplist.get(i).get("desc_s") + "");
            bean.setId(maplist.get(i).get("brand_id") + "");
            goodsList.add(bean);
        }
        // The adapter's list is swapped in directly and then redrawn; goodsAdapter must already
        // exist, which initViews ensures.
        goodsAdapter.items = goodsList;
        goodsAdapter.notifyDataSetChanged();
    }

    private void bindTopBanner(List<Map<String, Object>> bannermaplist) {
        // Only the top banner's list is replaced here; a null or empty input gives the banner an
        // empty list.
        topBanners = new ArrayList<BannerBean>();
        if (bannermaplist != null && !bannermaplist.isEmpty()) {
            for (int i = 0; i < bannermaplist.size(); i++) {
                Map<String, Object> map = bannermaplist.get(i);
                BannerBean bean = new BannerBean();
                // String.valueOf stores a missing key as the text "null", so every field is
                // non-null.
                bean.imageUrl = String.valueOf(map.get("picture"));
                bean.skipUrl = String.valueOf(map.get("url"));
                bean.type = String.valueOf(map.get("type_flag"));
                bean.title = String.valueOf(map.get("froms"));
                bean.lunbo_id = String.valueOf(map.get("lunbo_id"));
                bean.num = String.valueOf(map.get("click_num"));
                bean.time = String.valueOf(map.get("time"));
                Log.i("INFO", "bannerList bean.imageUrl: " + bean.imageUrl + "-----" + bean.skipUrl);
                topBanners.add(bean);
            }
        }
        topBannerView.setbeanList(topBanners);
        // Only the first banner's time sets the slide interval for the whole banner; if it is
        // empty, the interval stays as it was.
        if(topBanners.size()>0&&!StringUtils.isEmpty(topBanners.get(0).time))
            topBannerView.setFixedRate(Integer.valueOf(topBanners.get(0).time));
        // initView is called after the list and rate are set so the banner is rebuilt from the new
        // data.
        topBannerView.initView();
    }
    private void bindBottomBanner(List<Map<String, Object>> bannermaplist) {
        bottomBanners = new ArrayList<BannerBean>();
        if (bannermaplist != null && !bannermaplist.isEmpty()) {
            for (int i = 0; i < bannermaplist.size(); i++) {
                Map<String, Object> map = bannermaplist.get(i);
                BannerBean bean = new BannerBean();
                bean.imageUrl = String.valueOf(map.get("picture"));
                bean.skipUrl = String.valueOf(map.get("url"));
                bean.type = String.valueOf(map.get("type_flag"));
                bean.title = String.valueOf(map.get("froms"));
                bean.lunbo_id = String.valueOf(map.get("lunbo_id"));
                bean.num = String.valueOf(map.get("click_num"));
                bean.time = String.valueOf(map.get("time"));
                Log.i("INFO", "bannerList2 bean.imageUrl: " + bean.imageUrl + "-----" + bean.skipUrl);
                bottomBanners.add(bean);
            }
        }
        // Same binding as the top banner, but it applies to the bottom banner view and its own
        // list.
        bottomBannerView.setbeanList(bottomBanners);
        if(bottomBanners.size()>0&&!StringUtils.isEmpty(bottomBanners.get(0).time))
            bottomBannerView.setFixedRate(Integer.valueOf(bottomBanners.get(0).time));
        bottomBannerView.initView();
    }

    private void bindClasses(List<Map<String, Object>> classmaplist) {
        classList = new ArrayList<ServiceBean>();
        for (int i = 0; i < classmaplist.size(); i++) {
            ServiceBean bean = new ServiceBean();
            bean.setImgUrl(classmaplist.get(i).get("ioc") + "");
            bean.setTitle(classmaplist.get(i).get("class_name") + "");
            bean.setId(classmaplist.get(i).get("class_id") + "");
            classList.add(bean);
        }
        // The adapter is rebuilt from scratch, and this fragment becomes the selection listener,
        // so a tap goes to onServiceSelected.
        classTabHelper.setup(classList, indicatorLayout, viewPager, this);
    }

    private void setHeaderSizes() {
        // Layout
        int screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // The hero area keeps a 5:3 shape; on a 1080-pixel-wide screen it is 1080 by 648.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth,(int)(screenWidth * 3.0 / 5.0));
        heroLayout.setLayoutParams(p);
        // The zone image is 34/75 of the screen wide with a 34:45 width-to-height ratio; at width
        // 1080 that is 489 by 648 after the casts truncate.
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams((int) (screenWidth * 34.0 / 75.0), (int) (screenWidth * 34.0 / 75.0 * 45.0 / 34.0));
        zoneImage1.setLayoutParams(p2);
    }

    private void initTopBanner() {
        int screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // The banner strip is 5:2; width 1080 gives a height of 432.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth,(int)(screenWidth * 2.0 / 5.0));
        TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
        topBannerContainer.setLayoutParams(p);
        topBanners = new ArrayList<BannerBean>();
        topBannerView = new BannerView(getActivity(), topBanners, this);
        // Whether the banner shows or hides its extra element depends on a stored setting equal to
        // "1".
        topBannerView.setShowOrClose("1".equals(SystemSettings.getSetting("1", "")));
        topBannerContainer.addView(topBannerView);
        topBannerContainer.setFocusable(true);
        topBannerContainer.setFocusableInTouchMode(true);
        // Focus is requested on the top banner so the scroll view opens at its top and does not
        // jump to a focusable child lower down.
        topBannerContainer.requestFocus();

    }
    private void initBottomBanner() {
        int screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth,(int)(screenWidth * 2.0 / 5.0));
        TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
        bottomBannerContainer.setLayoutParams(p);
        bottomBanners= new ArrayList<BannerBean>();
        bottomBannerView = new BannerView(getActivity(), bottomBanners, this);
        bottomBannerView.setShowOrClose("1".equals(SystemSettings.getSetting("1", "")));
        bottomBannerContainer.addView(bottomBannerView);
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * Created on the thread that builds the fragment, so replies posted from the server callback
     * are handled on that thread's looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> mapObj = (Map<String, Object>) msg.obj;
            // Each message ends the pull-to-refresh animation, whether it reports success, an
            // error or an unhandled code.
            refreshScroll.onRefreshComplete();
            switch (msg.what) {
                // Code 1 marks a transport error or a non-"0000" GuideIndex reply; the server's
                // ErrorMessage is shown as a toast.
                case 1:
                    showContent();
                    if (mapObj != null) {
                        StringUtils.showToast(String.valueOf(mapObj.get("ErrorMessage")));
                    }
                    break;
                // Each section is bound only when its list is present and not empty, so a missing
                // section keeps what was shown before.
                case 1001:
                    showContent();
                    if (mapObj != null) {
                        Log.i("INFO", "TaoJingpingmapObj:  " + mapObj.toString());
                        List<Map<String, Object>> topbannerList = (List<Map<String, Object>>) mapObj.get("top_lunbo");
                        if (topbannerList != null && !topbannerList.isEmpty())
                            bindTopBanner(topbannerList);
                        List<Map<String, Object>> bottombannerList = (List<Map<String, Object>>) mapObj.get("centent_lunbo");
                        if (bottombannerList != null && !bottombannerList.isEmpty())
                            bindBottomBanner(bottombannerList);
                        List<Map<String, Object>> productsList = (List<Map<String, Object>>) mapObj.get("class_list");
                        if (productsList != null && !productsList.isEmpty())
                            bindClasses(productsList);
                        List<Map<String, Object>> mmap = (List<Map<String, Object>>) mapObj.get("brand_list");
                        if (mmap != null && !mmap.isEmpty())
                            bindBrands(mmap);
                        List<Map<String, Object>> zoneLsit = (List<Map<String, Object>>) mapObj.get("zone_list");
                        if (zoneLsit != null && !zoneLsit.isEmpty()) {
                            Log.i("INFO", "zoneLsit\uff1a " + zoneLsit.toString());
                            // One zone fills only the first image, two fill two, and any longer
                            // list fills all three from its first three entries; zones not filled
                            // keep their previous IDs.
                            if (zoneLsit.size() == 1) {
                                zoneId1 = zoneLsit.get(0).get("zone_id") + "";
                                zoneTitle1 = zoneLsit.get(0).get("title") + "";
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(0).get("show_pic") + "", zoneImage1);
                            } else if (zoneLsit.size() == 2) {
                                zoneId1 = zoneLsit.get(0).get("zone_id") + "";
                                zoneTitle1 = zoneLsit.get(0).get("title") + "";
                                zoneId2 = zoneLsit.get(1).get("zone_id") + "";
                                zoneTitle2 = zoneLsit.get(1).get("title") + "";
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(0).get("show_pic") + "", zoneImage1);
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(1).get("show_pic") + "", zoneImage2);
                            } else {
                                zoneId1 = zoneLsit.get(0).get("zone_id") + "";
                                zoneTitle1 = zoneLsit.get(0).get("title") + "";
                                zoneId2 = zoneLsit.get(1).get("zone_id") + "";
                                zoneTitle2 = zoneLsit.get(1).get("title") + "";
                                zoneId3 = zoneLsit.get(2).get("zone_id") + "";
                                zoneTitle3 = zoneLsit.get(2).get("title") + "";
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(0).get("show_pic") + "", zoneImage1);
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(1).get("show_pic") + "", zoneImage2);
                                ImageLoader.getInstance(TaoJingPinFragment.this).load(zoneLsit.get(2).get("show_pic") + "", zoneImage3);
                            }
                        }

                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onBannerClick(int position,BannerBean bean) {
        // Type "1" opens the forum detail page using skipUrl as the forum ID; type "0" treats
        // skipUrl as a web address, and any other type opens nothing.
        if ("1".equals(bean.type)) {
            ForumDetialActivity_.builder(TaoJingPinFragment.this).withForumId(bean.skipUrl).withAdId(bean.lunbo_id).withType(1).start();
        } else if ("0".equals(bean.type)){
            if(bean.skipUrl!=null&&(bean.skipUrl.contains("http://")||bean.skipUrl.contains("https://")))
                openBrowser(bean.skipUrl, bean.title);
            else
                StringUtils.showToast("\u5730\u5740\u9519\u8bef\uff01");
        }
        // The banner ID is sent to the server whether or not a page was opened.
        requestLunBo(bean.lunbo_id);
    }

    @Override
    public void onServiceSelected(ServiceBean service) {
        // Position "2" and flag "1" tag the list as opened from a class; onBrandClick uses "3" and
        // "4".
        SpecialGoodsListActivity_.intent(getActivity()).classId(service.getId()).position("2").flag("1").positionId(service.getId()).start();
    }

    void attachProgressView(View item) {

        // Routes clicks by view ID; each zone image opens its zone only after a reply has filled
        // that zone's ID.
        switch (item.getId()) {
            case R.id.search_layout:
                SearchActivity_.createIntentBuilder(getActivity()).flag("2").position("").positionId("").start();
                break;
            case R.id.specail_img:
                if (!StringUtils.isEmpty(zoneId1))
                    SpecialEverydayActivity_.intentBuilder(getActivity()).setZoneId(zoneId1).setTitle(zoneTitle1).setPosition("2").setPositionId(zoneId1).start();
                break;
            case R.id.newtoday_img:
                if (!StringUtils.isEmpty(zoneId2))
                    SpecialEverydayActivity_.intentBuilder(getActivity()).setZoneId(zoneId2).setTitle(zoneTitle2).setPosition("2").setPositionId(zoneId2).start();
                break;
            case R.id.baokuan_img:
                if (!StringUtils.isEmpty(zoneId3))
                    SpecialEverydayActivity_.intentBuilder(getActivity()).setZoneId(zoneId3).setTitle(zoneTitle3).setPosition("2").setPositionId(zoneId3).start();
                break;

            default:
                break;
        }
    }

    void onBrandClick(TaojingpinBrandBean bean) {
        SpecialGoodsListActivity_.intent(getActivity()).classId(bean.getId()).position("3").flag("4").positionId(bean.getId()).start();
    }

    void initViews() {
        // The steps run in order: the banner views are created before any reply can bind them, and
        // the sizes are set after the containers have their own layout params.
        inflater = getActivity().getLayoutInflater();
        setMainView(titleLayout);
        initTopBanner();
        initBottomBanner();
        setHeaderSizes();
        // The request is sent before the brand adapter exists, but the reply is bound only when
        // messageHandler handles the message later, so by then the adapter is in place.
        requestGuideIndex();
        // Only pull-down refresh is allowed
        refreshScroll.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestGuideIndex();
            }
        });
        // goodsList is still null here on first load; bindBrands sets the adapter's items later.
        goodsAdapter = new BrandAdapter(getActivity(), goodsList, R.layout.item_taojingpin_gridview);
        classGridView.setAdapter(goodsAdapter);
    }

    void requestLunBo(String lunbo_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // JUDGEMETHOD picks the server action, and the reply returns as the method argument of
        // serverDaoRequestListener.
        map.put("JUDGEMETHOD", "LunBo");
        map.put("lunbo_id", lunbo_id);
        // userEntity must be set before a banner is clicked; a null entity throws here.
        map.put("userid", userEntity.userId);
        serverDao.ServerRequestCallback(map, this);
    }

    void requestGuideIndex() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "GuideIndex");
        // The request has no parameters, and its reply drives the whole page refresh.
        serverDao.ServerRequestCallback(map, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels background tasks with these IDs so they do not run after the fragment is gone.
        BackgroundExecutor.cancelAll("setDate",true);
        BackgroundExecutor.cancelAll("LunBo",true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> mapObj,
                                         String method, int errorCode) {
        Message msg = messageHandler.obtainMessage();
        // Error codes 1 and 2 are handled before method or ErrorCode is read, so a failed reply
        // still reaches the handler as an error toast.
        if (errorCode == 1 || errorCode == 2) {
            msg.what = 1;
            msg.obj = mapObj;
            messageHandler.sendMessage(msg);
        } else {
            if ("GuideIndex".equals(method)) {
                // GuideIndex succeeds only when ErrorCode equals the string "0000"; any other
                // value, including null, is shown as an error.
                if ("0000".equals(mapObj.get("ErrorCode"))) {
                    msg.what = 1001;
                } else {
                    msg.what = 1;
                }
            } else if ("LunBo".equals(method)) {
                // Code 1111 falls through to the handler's default case, so a LunBo reply only
                // ends the refresh animation.
                msg.what = 1111;
            }
            msg.obj = mapObj;
            messageHandler.sendMessage(msg);
        }
    }
}
