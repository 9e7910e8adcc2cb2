/*
 * Shows one goods item: a reply to a GoodsDetail request is turned into a square image banner,
 * title, price and view count, a colour-flagged key/value list, a list of links and a column of
 * full-width detail pictures. requestGoodsDetail sends the request with the goods, school and user
 * ids, and serverDaoRequestListener sorts the reply into a message code and posts it to the
 * handler. The handler's 1001 branch fills each section from the reply map, and its 1 branch shows
 * the error text. Title, price and the first banner image are also stored in shareHelper, which
 * shareGoods hands to the share dialog. Tapped rows open their URL through openBrowser.
 */
package com.renranor.asforum.taojingpin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.KeyValueAdapter;
import com.renranor.asforum.adapter.TitleAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.SpecialGoodsdetailBean;
import com.renranor.asforum.bean.ThreeFieldBean;
import com.renranor.asforum.share.ShareModel;
import com.renranor.asforum.share.ShareHelper;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.file.FileFragment2;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialGoodsDetailActivity extends BaseActivity implements
        IServerDaoRequestListener, BannerView.OnBannerClickListener {
    LinearLayout bannerLayout;
    TextView titleText;
    TextView priceText;
    TextView clickText;
    NoScrollListView linkListView;
    NoScrollListView contentListView;
    LinearLayout picLayout;
    FrameLayout mainFragmentLayout;
    TextView linkTitleText;
    TextView picTitleText;
    ServerDao serverDao;
    SelectedSchoolEntity selectedSchool;
    UserInfoEntity userInfo;
    String goodsId;
    private BannerView bannerView;
    private ArrayList<BannerBean> bannerList;
    private List<ThreeFieldBean> linkList;
    private List<SpecialGoodsdetailBean> contentList;
    private KeyValueAdapter contentAdapter;
    private TitleAdapter linkAdapter;
    /**
     * Collects the title, the price text and the first banner image from a successful reply.
     * shareGoods passes it as it stands, so before a reply arrives it carries none of these goods
     * fields.
     */
    ShareModel shareHelper = new ShareModel();


    // 处理handler返回的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent here carries the reply map from serverDaoRequestListener in obj,
            // and both branches check it for null before reading it.
            Map<String, Object> mapObject = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1: // 网络异常或请求失败
                    showContent();
                    if (null != mapObject) {
                        // String.valueOf turns a missing ErrorMessage key into the text null
                        // instead of throwing.
                        String errorMessage = String.valueOf(mapObject
                                .get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;

                case 1001:
                    showContent();
                    if (null != mapObject) {
                        Log.i("INFO", "goodsdetial mapObj " + mapObject.toString());
                        // The pic list feeds the top banner: initBannerView first builds an empty
                        // square BannerView, then showBanners fills it and takes the first URL as
                        // the share image.
                        List<String> imgUrlList = (List<String>) mapObject.get("pic");
                        //初始化bannerview
                        initBannerView();
                        //显示图片
                        showBanners(imgUrlList);
                        // Concatenating with "" or a prefix makes a missing key show as the text
                        // null rather than throwing. The price is shown and shared with a yen
                        // sign, so a price of 12.5 becomes ¥12.5.
                        titleText.setText(mapObject.get("title") + "");
                        priceText.setText("¥" + mapObject.get("price"));
                        clickText.setText(mapObject.get("click_num") + "浏览");
                        shareHelper.setTitle(mapObject.get("title") + "");
                        shareHelper.setText("¥" + mapObject.get("price"));
                        // list_content rows go to the key/value list, list_link rows to the link
                        // list and desc_pic URLs to the picture column; each helper deals with a
                        // null or empty entry itself.
                        List<Map<String, Object>> contentList = (List<Map<String, Object>>) mapObject.get("list_content");
                        addContentItems(contentList);
                        List<Map<String, Object>> linkList = (List<Map<String, Object>>) mapObject.get("list_link");
                        addLinkItems(linkList);
                        List<String> detailPicList = (List<String>) mapObject.get("desc_pic");
                        showDetailPics(detailPicList);
                    }

                    break;
            }
        }
    };

    void goBack() {
        finish();
    }

    void shareGoods() {
        ShareHelper.showShareDialog(this, null, false, shareHelper);
    }

    /**
     * Appends one bean per row to contentList without clearing it, mapping color to flag, title to
     * key and content to value. contentList and contentAdapter must already exist, which initViews
     * ensures before any reply reaches the handler. An absent or empty list leaves the section as
     * it is.
     */
    private void addContentItems(List<Map<String, Object>> contentList_map) {
        if (contentList_map == null || contentList_map.isEmpty()) {
            return;
        }
        for (int i = 0; i < contentList_map.size(); i++) {
            SpecialGoodsdetailBean contentItem = new SpecialGoodsdetailBean();
            contentItem.setFlag(contentList_map.get(i).get("color") + "");
            contentItem.setKey(contentList_map.get(i).get("title") + "");
            contentItem.setValue(contentList_map.get(i).get("content") + "");
            contentList.add(contentItem);
        }
        // Re-assigning items and notifying the adapter redraws the list with the appended rows.
        contentAdapter.items = contentList;
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds linkList from scratch on each call, mapping title to the first value, color to the
     * second and content to the third, which openLinkItem uses as the URL. With no rows, the list
     * and its heading are hidden instead.
     */
    private void addLinkItems(List<Map<String, Object>> linkList_map) {
        linkList = new ArrayList<ThreeFieldBean>();
        if (linkList_map == null || linkList_map.isEmpty()) {
            linkListView.setVisibility(View.GONE);
            linkTitleText.setVisibility(View.GONE);
            return;
        }
        ;
        for (int i = 0; i < linkList_map.size(); i++) {
            ThreeFieldBean linkItem = new ThreeFieldBean();
            linkItem.setFirstValue(linkList_map.get(i).get("title") + "");
            linkItem.setSecondValue(linkList_map.get(i).get("color") + "");
            linkItem.setThirdValue(linkList_map.get(i).get("content") + "");
            linkList.add(linkItem);
        }
        // The adapter is given the freshly built list, replacing whatever it was constructed with
        // in initViews.
        linkAdapter.items = linkList;
        linkAdapter.notifyDataSetChanged();

    }

    /**
     * Wraps each image URL in a BannerBean and hands the list to the banner that initBannerView
     * built, so initBannerView must run first. A null or empty list still resets the banner, to an
     * empty list, and leaves the share image unset.
     */
    private void showBanners(List<String> imgUrlList) {
        bannerList = new ArrayList<BannerBean>();
        if (imgUrlList != null && !imgUrlList.isEmpty()) {
            shareHelper.setImageUrl(imgUrlList.get(0));
            for (int i = 0; i < imgUrlList.size(); i++) {
                BannerBean bannerBean = new BannerBean();
                bannerBean.imageUrl = imgUrlList.get(i);
                bannerList.add(bannerBean);
            }
        }
        bannerView.setbeanList(bannerList);
        bannerView.initView();
    }

    private void showDetailPics(List<String> detailPicList) {
        // Existing pictures are removed first so a repeated reply does not stack a second column.
        picLayout.removeAllViews();
        // With no pictures, the section and its heading are hidden and a toast reports that there
        // are no picture details.
        if (detailPicList == null || detailPicList.isEmpty()) {
            picLayout.setVisibility(View.GONE);
            picTitleText.setVisibility(View.GONE);
            StringUtils.showToast("暂无图片详情！");
            return;
        }
        ;
        for (int i = 0; i < detailPicList.size(); i++) {
            // Each URL gets its own inflated item view, whose goods_pic image is loaded with
            // loadFitWidth and then appended to picLayout in list order.
            View view = LayoutInflater.from(this).inflate(R.layout.item_goodsdetailpic, null);
            ImageView picView = (ImageView) view.findViewById(R.id.goods_pic);
            String imageUrl = detailPicList.get(i);
            ImageLoader.getInstance(this).loadFitWidth(imageUrl,
                    R.drawable.empty_photo, picView);
            picLayout.addView(view);
        }
    }

    @Override
    public void onBannerClick(int currentItem, BannerBean bean) {
    }

    /**
     * Opens a link row: the third value (the row's content field) is the URL, and the first (its
     * title) is passed as the label.
     */
    void openLinkItem(ThreeFieldBean nInfo) {
        openBrowser(nInfo.getThirdValue(), nInfo.getFirstValue());
    }

    void openContentItem(SpecialGoodsdetailBean nInfo) {
        // Only rows whose flag, taken from the color field, is exactly "1" open their value as a
        // URL. Any other flag, including the text null from a missing field, makes the tap do
        // nothing.
        if (nInfo.getFlag().equals("1")) {
            openBrowser(nInfo.getValue(), "抢单");
        }
    }

    private void openBrowser(String url, String content) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Names the stock browser component explicitly, so the link is not offered to other apps.
        // Where that component is absent, any app that handles the link opens it instead.
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the component leaves only the action and data, so the system resolves the
            // intent to any activity that can view this URI.
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // If no activity at all can view the URI, the tap only logs a warning and the
                // activity keeps running.
                Log.w("INFO", "no activity to open " + url);
            }
        }
    }

    /**
     * The JUDGEMETHOD value is the same name serverDaoRequestListener checks for. goods_id comes
     * from the goodsid extra, and the school, user and session fields come from the injected
     * objects, so all of these must be set before this runs.
     */
    void requestGoodsDetail() {
        // 加入到网络请求中
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("JUDGEMETHOD", "GoodsDetail");
        requestMap.put("goods_id", goodsId);
        requestMap.put("school_id", selectedSchool.schoolId);
        requestMap.put("userid", userInfo.userId);
        requestMap.put("session", userInfo.session);
        Log.i("INFO", "map: " + requestMap.toString());
        // This activity is passed as the listener that receives the reply.
        serverDao.ServerRequestCallback(requestMap,
                SpecialGoodsDetailActivity.this);
    }

    ;

    void initViews() {
        inflater = getLayoutInflater();
        setMainView(mainFragmentLayout);
        // Setting "3" decides whether the view count is shown: "1" shows it, and any other value,
        // or none, hides it.
        String info = SystemSettings.getSetting("3", "");
        if ("1".equals(info)) {
            clickText.setVisibility(View.VISIBLE);
        } else {
            clickText.setVisibility(View.GONE);
        }
        ;
        // The request starts before the adapters exist. In the subclass it runs on a background
        // task, and the reply is handled by the handler on the main thread, which is busy running
        // this method, so the adapters below are in place before any reply is processed.
        requestGoodsDetail();
        contentList = new ArrayList<SpecialGoodsdetailBean>();
        contentAdapter = new KeyValueAdapter(this, contentList, R.layout.item_specialgoodsdetail);
        contentListView.setAdapter(contentAdapter);
        linkAdapter = new TitleAdapter(this, linkList, R.layout.item_specialgoodsdetail_list);
        linkListView.setAdapter(linkAdapter);
    }

    ;

    @Override
    protected void onRefresh() {
    }

    /**
     * Sizes the banner area to a square as wide as the screen: a 1080-pixel-wide display gives
     * 1080 by 1080. It then adds a fresh BannerView with an empty list for showBanners to fill,
     * and gives the banner layout focus.
     */
    void initBannerView() {
        WindowManager manager = getWindow().getWindowManager();
        int screenWidth = manager.getDefaultDisplay().getWidth();// 手机屏幕宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 1.0));
        TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
        bannerLayout.setLayoutParams(lp);
        bannerList = new ArrayList<BannerBean>();
        bannerView = new BannerView(SpecialGoodsDetailActivity.this, bannerList, this);
        bannerLayout.addView(bannerView);
        bannerLayout.setFocusable(true);
        bannerLayout.setFocusableInTouchMode(true);
        bannerLayout.requestFocus();
    }

    ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request task. The id matches the one the subclass gives
        // requestGoodsDetail, and true allows a running task to be interrupted.
        BackgroundExecutor.cancelAll("setgoodsdetail", true);
    }

    /**
     * Maps a reply to a handler code: errorFlag 1 or 2 gives 1, a GoodsDetail reply with ErrorCode
     * "0000" gives 1001, and any other GoodsDetail reply gives 1. A reply for another method keeps
     * the code 0 from obtainMessage, which the handler has no case for. Posting through the
     * handler moves the UI work onto the main thread, where the handler was created.
     */
    @Override
    public void serverDaoRequestListener(
            Map<String, Object> mapResponse, String judgeMethod,
            int errorFlag) {
        Message message = handler.obtainMessage();
        // 设置返回码
        if (errorFlag == 1 || errorFlag == 2) {
            message.what = 1;

        }
        // 其他网络事件处理
        else {

            // 结果返回
            if ("GoodsDetail".equals(judgeMethod)) {
                Object errorCode = mapResponse.get("ErrorCode");
                // ErrorCode must be the String "0000"; a numeric zero or any other code counts as
                // a failure.
                if ("0000".equals(errorCode)) {
                    message.what = 1001;
                } else {
                    message.what = 1;
                }
            }
        }
        message.obj = mapResponse;
        handler.sendMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the fragment in maincontain if there is one and finishes the activity
        // otherwise. Every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileFragment2 phv = (FileFragment2) this.getFragmentManager()
                    .findFragmentById(R.id.maincontain);
            if (phv == null) {
                finish();
            } else {
                getFragmentManager().beginTransaction().remove(phv).commit();
            }
        }
        return false;
    }
}
