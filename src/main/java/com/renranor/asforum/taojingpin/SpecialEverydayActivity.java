/*
 * Shows the daily-specials zone page. setupViews builds two grid adapters and fires a ZoneIndex
 * request through serverDao. The reply arrives in serverDaoRequestListener and is posted to
 * messageHandler, so the views are updated on the main thread. A successful reply fills the banner
 * carousel, the zone grid and the hot-goods grid from lists of maps, while a failure shows the
 * server's error text. A banner tap opens either a forum post or a browser and is then reported
 * with a LunBo request.
 */
package com.renranor.asforum.taojingpin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.SpecialAreaAdapter;
import com.renranor.asforum.adapter.SpecialProductAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.TaojingpinFirstBean;
import com.renranor.asforum.bean.TaojingpinSecondBean;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class SpecialEverydayActivity extends BaseActivity implements BannerView.OnBannerClickListener, IServerDaoRequestListener {
	FrameLayout mainLayout;
	TextView titleView;
	PullToRefreshScrollView pullToRefresh;
	LinearLayout bannerContainer;
	NoScrollGridView firstGrid;
	NoScrollGridView secondGrid;

	SelectedSchoolEntity selectedSchool;
	UserInfoEntity user;
	ServerDao serverDao;

	/**
	 * Passed on unchanged to the search screen by openSearch, together with positionId.
	 */
	String position;
	String positionId;
	String title;
	/**
	 * Sent as zone_id in the ZoneIndex request, so it selects which zone's banners, sub-zones and
	 * hot goods are returned.
	 */
	String zoneId;

	private SpecialAreaAdapter firstAdapter;
	private SpecialProductAdapter secondAdapter;
	/**
	 * Backing list of the zone grid. showZoneList appends to it and hands this same list to
	 * firstAdapter.
	 */
	private List<TaojingpinFirstBean> zoneList;
	private BannerView bannerView;
	private ArrayList<BannerBean> bannerBeans;
	private List<TaojingpinSecondBean> hotGoodsList;

	/**
	 * Built during construction on the main thread, so its messages run there and may touch views.
	 * msg.obj is the response map given to serverDaoRequestListener.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapObj = (Map<String, Object>) msg.obj;
			// Only 1 (error) and 1001 (zone data) have cases. The banner report code 1111, and 0
			// for an unknown flag, are received but do nothing.
			switch (msg.what) {
			// Ends the pull-to-refresh spinner and shows the map's ErrorMessage. String.valueOf
			// turns a missing message into the text "null".
			case 1:
				pullToRefresh.onRefreshComplete();
				showContent();
				if (mapObj != null) {
					StringUtils.showToast(String.valueOf(mapObj.get("ErrorMessage")));
				}
				break;
			case 1001:
				pullToRefresh.onRefreshComplete();
				showContent();
				if (mapObj != null) {
					Log.i("INFO", "天天特惠mapobj:   " + mapObj.toString());
					List<Map<String, Object>> listBanner = (List<Map<String, Object>>) mapObj.get("lunbo_list");
					// Must run before showBanners, which dereferences the bannerView that this
					// call creates and adds to bannerContainer.
					initBannerView();
					showBanners(listBanner);
					List<Map<String, Object>> listZone = (List<Map<String, Object>>) mapObj.get("zone_list");
					showZoneList(listZone);
					List<Map<String, Object>> listHot = (List<Map<String, Object>>) mapObj.get("hotgoods_list");
					showHotGoods(listHot);
				}
				break;
			}
		}
	};

	private void openBrowser(String url, String title) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Targets the stock browser component first. If that activity is absent, clearing the
		// component lets the system pick any app that handles the VIEW intent; a second
		// ActivityNotFoundException is not caught.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			startActivity(intent);
		}
	}

	private void showZoneList(List<Map<String, Object>> listZone) {
		if (listZone != null && !listZone.isEmpty()) {
			for (int i = 0; i < listZone.size(); i++) {
				TaojingpinFirstBean info = new TaojingpinFirstBean();
				// String concatenation turns a missing key into the text "null" rather than
				// throwing. The same holds in showHotGoods.
				info.setArea("" + listZone.get(i).get("title"));
				info.setName("" + listZone.get(i).get("desc_words"));
				info.setPic("" + listZone.get(i).get("show_pic"));
				info.setFlag("" + listZone.get(i).get("flag"));
				info.setZoneid("" + listZone.get(i).get("zone_id"));
				info.setIsmore(false);
				zoneList.add(info);
			}
			firstAdapter.items = zoneList;
			firstAdapter.notifyDataSetChanged();
		} else {
			StringUtils.showToast("暂无专区分类");
		}

	}

	private void showHotGoods(List<Map<String, Object>> listHot) {
		if (listHot != null && !listHot.isEmpty()) {
			for (int i = 0; i < listHot.size(); i++) {
				TaojingpinSecondBean info = new TaojingpinSecondBean();
				info.setGoodsId("" + listHot.get(i).get("goods_id"));
				// Prefixes the raw price with the yuan sign and a space; for example, a price of
				// 12.5 becomes "¥ 12.5".
				info.setPrice("¥ " + listHot.get(i).get("price"));
				info.setTitle("" + listHot.get(i).get("title"));
				info.setSpecialImage("" + listHot.get(i).get("goods_pic"));
				info.setClickNum("" + listHot.get(i).get("click_num"));
				hotGoodsList.add(info);
			}
			secondAdapter.items = hotGoodsList;
			Log.i("INFO", "secondtList "+hotGoodsList.toString());
			secondAdapter.notifyDataSetChanged();
		} else {
			StringUtils.showToast("暂无热门商品");
		}
	}

	private void showBanners(List<Map<String, Object>> listBanner) {
		bannerBeans = new ArrayList<BannerBean>();
		if (listBanner != null && !listBanner.isEmpty()) {
			for (int i = 0; i < listBanner.size(); i++) {
				BannerBean bannerInfo = new BannerBean();
				bannerInfo.imageUrl = String.valueOf(listBanner.get(i).get("picture"));
				bannerInfo.skipUrl = String.valueOf(listBanner.get(i).get("url"));
				bannerInfo.type = String.valueOf(listBanner.get(i).get("type_flag"));
				bannerInfo.title = String.valueOf(listBanner.get(i).get("froms"));
				bannerInfo.lunbo_id = String.valueOf(listBanner.get(i).get("lunbo_id"));
				bannerInfo.num = String.valueOf(listBanner.get(i).get("click_num"));
				bannerInfo.time = String.valueOf(listBanner.get(i).get("time"));
				bannerBeans.add(bannerInfo);
			}
		}
		bannerView.setbeanList(bannerBeans);
		// Only when the first banner has a time does that value set the carousel interval.
		// Integer.valueOf throws NumberFormatException if the value is not a whole number.
		if (bannerBeans.size()>0&&!StringUtils.isEmpty(bannerBeans.get(0).time))
			bannerView.setFixedRate(Integer.valueOf(bannerBeans.get(0).time));
		bannerView.initView();
	}

	private void initBannerView() {
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// The banner height is a third of the screen width; for example, a 1080 px wide screen
		// gives a 1080 by 360 px container.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 3.0));
		TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
		bannerContainer.setLayoutParams(param);
		bannerBeans = new ArrayList<BannerBean>();
		bannerView = new BannerView(this, bannerBeans, this);
		// Reads setting "1" with an empty default, and only the exact value "1" turns the banner's
		// show flag on.
		bannerView.setShowOrClose("1".equals(SystemSettings.getSetting("1", "")));
		bannerContainer.addView(bannerView);
		bannerContainer.setFocusable(true);
		bannerContainer.setFocusableInTouchMode(true);
		bannerContainer.requestFocus();
	}

	@Override
	public void onBannerClick(int index, BannerBean bannerBean) {
		if ("1".equals(bannerBean.type)) {
			ForumDetialActivity_.builder(this).withForumId(bannerBean.skipUrl).withType(1)
					.withAdId(bannerBean.lunbo_id).start();
		} else if ("0".equals(bannerBean.type)) {
			if (bannerBean.skipUrl != null
					&& (bannerBean.skipUrl.contains("http://") || bannerBean.skipUrl
							.contains("https://"))) {
				openBrowser(bannerBean.skipUrl, bannerBean.title);
			} else {
				StringUtils.showToast("地址错误！");
			}
		}
		reportBannerClick(bannerBean.lunbo_id);
	}

	void openGoodsDetail(TaojingpinSecondBean bean) {
		SpecialGoodsDetailActivity_.intent(this).goodsId(bean.getGoodsId()).start();
	}

	/**
	 * Sends a LunBo statistics request. Its reply reaches serverDaoRequestListener and becomes
	 * msg.what 1111.
	 */
	void reportBannerClick(String lunboId) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("JUDGEMETHOD", "LunBo");
		paraMap.put("lunbo_id", lunboId);
		paraMap.put("userid", user.userId);
		serverDao.ServerRequestCallback(paraMap, this);
	}

	@Override
	protected void onRefresh() {

	}

	void setupViews() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		// The request is sent here, before the adapters below are built. Its reply is applied
		// later on the main thread through messageHandler.
		requestZoneIndex();
		zoneList = new ArrayList<TaojingpinFirstBean>();
		firstAdapter = new SpecialAreaAdapter(this, zoneList, R.layout.item_taojingpin_first);
		firstGrid.setAdapter(firstAdapter);
		firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("INFO", "position: " + position);
				// Opens the goods list for the tapped zone, passing its zone id as both classId
				// and positionId, with position "1" and flag "3".
				SpecialGoodsListActivity_
						.intent(SpecialEverydayActivity.this)
						.classId(firstAdapter.items.get(position).getZoneId())
						.position("1")
						.flag("3")
						.positionId(firstAdapter.items.get(position)
								.getZoneId()).start();
			}
		});
		
		hotGoodsList = new ArrayList<TaojingpinSecondBean>();
		secondAdapter = new SpecialProductAdapter(this, hotGoodsList, R.layout.item_taojingpin_second);
		secondGrid.setAdapter(secondAdapter);
		
	}

	void requestZoneIndex() {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("JUDGEMETHOD", "ZoneIndex");
		paraMap.put("zone_id", zoneId);
		paraMap.put("school_id", selectedSchool.schoolId);
		Log.i("INFO", "paraMap-------   " + paraMap.toString());
		serverDao.ServerRequestCallback(paraMap, this);
	}

	void close() {
		finish();
	}

	void openSearch() {
		SearchActivity_.createIntentBuilder(this).flag("2")
				.position(position).positionId(positionId).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels tasks with id "getDate", the id the subclass gives the ZoneIndex request. The
		// true argument lets a running fetch be interrupted when the screen is destroyed.
		BackgroundExecutor.cancelAll("getDate", true);
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> mapObject, String requestFlag, int messageWhat) {
		Message msg = messageHandler.obtainMessage();
		// A messageWhat of 1 or 2 becomes error message 1. Any other value is decided by
		// requestFlag: ZoneIndex with ErrorCode "0000" becomes 1001 and any other ErrorCode
		// becomes 1. LunBo becomes 1111, and an unknown flag keeps obtainMessage's default what of
		// 0.
		if (messageWhat != 1 && messageWhat != 2) {
			// 天天特惠首页
			if ("ZoneIndex".equals(requestFlag)) {
				if ("0000".equals(mapObject.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
				 // 轮播统计
			} else if ("LunBo".equals(requestFlag)) {
				msg.what = 1111;
			}
			msg.obj = mapObject;
			messageHandler.sendMessage(msg);
		} else {
			msg.what = 1;
			msg.obj = mapObject;
			messageHandler.sendMessage(msg);
		}
	}

}
