/*
 * Shows goods in a paged pull-to-refresh grid, either as a category list or as search results,
 * chosen by sign. onResume resets pageNo to 1 and sends a request, and pulling up from the end
 * increments pageNo and sends the next one. Server replies arrive in serverDaoRequestListener,
 * which maps them to message codes and posts them to handler. The handler adjusts pageNo and fills
 * the adapter through updateGoodsList. pageNo is rolled back whenever a later page fails or comes
 * back empty.
 */
package com.renranor.asforum.shoppingmall;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.GoodsAdapter2;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.GoodsListBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.taojingpin.SpecialGoodsDetailActivity_;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements
		IServerDaoRequestListener {

	/**
	 * Bound by the subclass from the layout before initViews runs.
	 */
	TextView titleView;
	PullToRefreshGridView gridView;

	ServerDao serverDao;
	SelectedSchoolEntity selectedSchool;

	/**
	 * title is shown as the header and is also sent as the search text.
	 */
	String title;
	String position;
	String positionId;
	String classId;
	/**
	 * flag goes to the category request. searchFlag goes to the search request and also picks the
	 * image key, the guarantee icon and the detail screen, with "2" as the special value.
	 */
	String flag;
	/**
	 * sign picks the request: "search" sends a search, any other non-empty value sends the
	 * category list, and null or empty sends no request at all.
	 */
	String sign;
	String searchFlag;

	/**
	 * 1-based page number, read when the request map is built and rolled back on a failure or an
	 * empty page.
	 */
	private int pageNo = 1; // 当前页
	private GoodsAdapter2 adapter;
	private List<GoodsListBean> goodsList; // 商品列表

	/**
	 * Passes the current search flag and position data on to the search screen.
	 */
	void openSearch() {
		SearchActivity_.createIntentBuilder(this).flag(searchFlag)
				.position(position).positionId(positionId).start();
	}

	/**
	 * Closes this screen; the clicked view is not used.
	 */
	void attachProgressView(View view) {
		finish();
	}

	/**
	 * Created during construction on the main thread with that thread's looper, so replies posted
	 * from the request thread are handled on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj may be null, so each case checks map before reading it.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:// 无数据
				// A failed or empty first page keeps pageNo at 1. On a later page the rollback
				// lets the next pull-up retry the same page; for example, a failure at page 3
				// leaves pageNo at 2.
				if (pageNo > 1) {
					pageNo--;
				}
				showContent();
				gridView.onRefreshComplete();
				if (map != null) {
					String ErrorMessage = String.valueOf(map.get("ErrorMessage"));
                    showError(ErrorMessage);
				}
				break;
			case 1002:// 请求错误
				if (map != null) {
					gridView.onRefreshComplete();
					String ErrorMessage = String.valueOf(map.get("ErrorMessage"));
                    // Rolls a failed later page back, for example from 4 to 3, so the next pull-up
                    // asks for page 4 again; unlike code 1, this case does not call showContent.
                    pageNo--;
					StringUtils.showMessage(ErrorMessage);
				}
				break;
			case 1001:// 商品列表
				gridView.onRefreshComplete();
				showContent();
				if (map != null) {
					// Category replies carry their rows under "ergoods_list", while search replies
					// use "goods_list".
					List<Map<String, Object>> ergoodsList = (List<Map<String, Object>>) map
							.get("ergoods_list");
					updateGoodsList(ergoodsList);
				}
				break;
			case 1003:// 搜索列表
				gridView.onRefreshComplete();
				showContent();
				if (map != null) {
					List<Map<String, Object>> searchList = (List<Map<String, Object>>) map
							.get("goods_list");
                    Log.i("INFO", "searchList" + searchList);
					updateGoodsList(searchList);
				}
				break;
			}
		}
	};

	/**
	 * 设置列表
	 * @param list
	 */
	private void updateGoodsList(List<Map<String, Object>> list) {
		// A missing or empty page adds nothing and rolls pageNo back, so the adapter keeps its
		// rows; for example, an empty page 5 leaves pageNo at 4.
		if (list == null || list.isEmpty()) {
			if (1 == pageNo) {
				pageNo = 1;
			} else {
				pageNo--;
			}
		} else {
			// Page 1 replaces the list with a new one, which keeps a reload from onResume free of
			// duplicates; later pages append.
			if (pageNo == 1) {
				goodsList = new ArrayList<GoodsListBean>();
			}
			for (int k = 0; k < list.size(); k++) {
				GoodsListBean bean = new GoodsListBean();
				// Values become text through string concatenation, so a missing key becomes the
				// text "null", for example "¥ null" for an absent price.
				bean.setGoodsId(list.get(k).get("gid") + "");
				if ("2".equals(searchFlag)) {
					bean.setGoodsImg(list.get(k).get("zone_pic") + "");
				} else {
					bean.setGoodsImg(list.get(k).get("listpic") + "");
				}
				bean.setGoodsContent(list.get(k).get("title") + "");
				bean.setGoodsPrice("¥ " + list.get(k).get("price"));
				bean.setGoodsAddress(list.get(k).get("city_name") + " "
						+ list.get(k).get("area_name"));
				bean.setGoodsLook(list.get(k).get("clicknum") + "浏览");
				// The guarantee icon is off for searchFlag "2"; otherwise it is off only when
				// danbao_flag is exactly "0", and an absent danbao_flag reads as "null" and turns
				// it on.
				if ("2".equals(searchFlag)) {
					// 去掉“保”字图标
					bean.setGoodsSave(false);
				} else {
					if ("0".equals(list.get(k).get("danbao_flag") + "")) {
						bean.setGoodsSave(false);
					} else {
						bean.setGoodsSave(true);
					}
				}
				// flag "1" labels the item 自营, and any other value, including an absent one,
				// labels it 会员.
				if ("1".equals(list.get(k).get("flag") + "")) {
					
					bean.setFlag("自营");
					
				} else {
					
					bean.setFlag("会员");
					
				}
				bean.searchFlag = searchFlag;
				goodsList.add(bean);
			}
			// Assigning the field and then notifying makes the grid redraw from goodsList, the
			// same list that later pages append to.
			adapter.items = goodsList;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Left empty; loading is driven by onResume and the pull-to-refresh listener instead.
	 */
	@Override
	protected void onRefresh() {
	}

	/**
	 * Called by the subclass once the views are bound. It also creates the adapter that
	 * updateGoodsList writes into, so it must run before any reply is handled.
	 */
	void initViews() {
        Log.i("INFO", flag + "   " + classId);
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		inflater = getLayoutInflater();		
		setMainView(gridView);

		goodsList = new ArrayList<GoodsListBean>();
		adapter = new GoodsAdapter2(this, goodsList,
				R.layout.item_goodslist);
		gridView.setAdapter(adapter);

		// Only pulling from the end is enabled, so the pull-up handler is the one users trigger;
		// onPullDownToRefresh runs only if the mode is changed.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNo = 1;
				if (!StringUtils.isEmpty(sign)) {
					if ("search".equals(sign)) {
						requestSearchGoods();
					} else {
						requestGoodsList();
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request so the map carries the next page; a failure or an
				// empty reply rolls it back.
				pageNo++;
				if (!StringUtils.isEmpty(sign)) {
					if ("search".equals(sign)) {
						requestSearchGoods();
					} else {
						requestGoodsList();
					}
				}
			}

		});
		// These labels belong to the end loading layout, the one shown in PULL_FROM_END mode.
		gridView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				GoodsListBean bean = (GoodsListBean) adapter.getItem(position);
				// Items with search flag "2" open the special goods detail. All others open
				// GoodsDetailActivity_ with only the goods id, so its schoolId and source stay
				// unset.
				if ("2".equals(searchFlag)) {
					// 淘精品进入商品详情
					SpecialGoodsDetailActivity_.intent(
							GoodsListActivity.this).goodsId(
							bean.getGoodsId()).start();
				} else {
					// 非淘精品
					GoodsDetailActivity_
							.intentBuilder(GoodsListActivity.this)
							.goodsId(bean.getGoodsId()).start();
				}
			}
		});
	}

	/**
	 * JUDGEMETHOD names the server method, and the same string comes back as method in
	 * serverDaoRequestListener to pick the message code. The page size is fixed at 10.
	 */
	void requestGoodsList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("JUDGEMETHOD", "SecGoodsList");
		map.put("class_id", classId);
		map.put("school_id", selectedSchool.schoolId);
		map.put("flag", flag);
		map.put("page_no", pageNo + "");
		map.put("page_size", "10");
		TagLogger.getInstance("").info(map.toString());
		serverDao.ServerRequestCallback(map, this);
	}

	void requestSearchGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("JUDGEMETHOD", "SearchGoods");
		// The title is sent as the search text.
		map.put("content", title);
		map.put("flag", searchFlag);
		map.put("school_id", selectedSchool.schoolId);
		map.put("position", position);
		map.put("position_id", positionId);
		map.put("page_no", pageNo + "");
		map.put("page_size", "10");

        Log.i("INFO", "search map: " + map.toString());
		serverDao.ServerRequestCallback(map, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the subclass's requests by their task ids; passing true lets running ones be
		// interrupted.
		BackgroundExecutor.cancelAll("setDate", true);
		BackgroundExecutor.cancelAll("setSeachList", true);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the first page is loaded here. It starts
		// again from page 1, which replaces the list, so returning does not append a page twice.
		pageNo = 1;
		if (!StringUtils.isEmpty(sign)) {
			if ("search".equals(sign)) {
				requestSearchGoods();
			} else {
				requestGoodsList();
			}
		}
	}

	/**
	 * Turns each reply into one handler message. taskType 1 and 2 both become code 1 with the map
	 * attached. Otherwise ErrorCode "0000" means success: code 1001 for the category list and 1003
	 * for search. Any other error code becomes 1002 when pageNo is above 1 (for example, page 2
	 * failing) and code 1 on page 1. A method that matches neither leaves what at 0, which the
	 * handler ignores.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> map, String method,
			int taskType) {
		// obtainMessage takes a pooled Message that is already bound to handler.
		Message msg = handler.obtainMessage();
		switch (taskType) {
		case 1:
		case 2:
			msg.what = 1;
			msg.obj = map;
			handler.sendMessage(msg);
			break;
		default:
			// 商品列表
			if ("SecGoodsList".equals(method)) {
				if ("0000".equals(map
						.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					if (pageNo > 1) {
						msg.what = 1002;
					} else {
						msg.what = 1;
					}
				}
			}
			// 搜索商品列表
			if ("SearchGoods".equals(method)) {
				if ("0000".equals(map
						.get("ErrorCode"))) {
					msg.what = 1003;
				} else {
					if (pageNo > 1) {
						msg.what = 1002;
					} else {
						msg.what = 1;
					}
				}
			}
			msg.obj = map;
			handler.sendMessage(msg);
			break;
		}
	}

}
