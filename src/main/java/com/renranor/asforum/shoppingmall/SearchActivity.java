/*
 * Search screen: the user either types a query or picks one of the hot-search terms that the
 * HotSearch method fetches into a grid. Either way, GoodsListActivity_ opens with sign search plus
 * the source flag, position and position id taken from the intent. init shows the grid, starts the
 * request and attaches an adapter. handler later replaces the adapter's items when the reply
 * arrives.
 */
package com.renranor.asforum.shoppingmall;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.SearchNameAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.SearchGridViewBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements IServerDaoRequestListener {
	
	ServerDao serverDao;
	
	EditText searchEdit;
	
	GridView gridView;
	
	/**
	 * These three fields are filled from the intent extras flag, position and position_id before
	 * init runs. They are passed on unchanged to every goods-list search.
	 */
	String sourceFlag;
	String position;
	String positionId;
	
	private SearchNameAdapter hotSearchAdapter;
	List<SearchGridViewBean> hotSearchList;
	
	private void showHotSearch(List<Map<String, Object>> data) {
		hotSearchList = new ArrayList<SearchGridViewBean>();
		if(data == null || data.isEmpty()) {
			// On an empty or missing list only the field is reset; the adapter keeps the items it
			// already shows.
			StringUtils.showToast("暂无热搜");
		}else {
			for(int i = 0; i < data.size(); i++) {
				SearchGridViewBean bean = new SearchGridViewBean();
				bean.setName(data.get(i).get("content") + "");
				hotSearchList.add(bean);
			}
			
			// The adapter's items field is replaced directly, so notifyDataSetChanged is needed
			// for the grid to redraw.
			hotSearchAdapter.items = hotSearchList;
			hotSearchAdapter.notifyDataSetChanged();
		}
	}
	
	void openGoodsList(SearchGridViewBean searchNameBean) {
		GoodsListActivity_.intentBuilder(SearchActivity.this).title(searchNameBean.getName()).sign("search").searchFlag(sourceFlag).position(position).positionId(positionId).start();
	}
	
	/**
	 * Shared click handler for the back button and the search button, which it tells apart by view
	 * id.
	 */
	void attachProgressView(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.search:
			// Blank input, as judged by StringUtils.isEmpty, only shows a toast and opens nothing.
			if(!StringUtils.isEmpty(searchEdit.getText().toString())) {
				GoodsListActivity_.intentBuilder(SearchActivity.this).title(searchEdit.getText().toString()).sign("search").searchFlag(sourceFlag).position(position).positionId(positionId).start();
			}else {
				StringUtils.showToast("请输入搜索的内容！");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRefresh() {
	}
	
	void init() {
		inflater = getLayoutInflater();
		setMainView(gridView);
		// The request starts before the adapter is built, but its reply is handled through handler
		// on the main thread. That cannot happen until init returns, so hotSearchAdapter exists by
		// then.
		requestHotSearch();
		
		// hotSearchList is still null at this point; the adapter gets its real list from
		// showHotSearch.
		hotSearchAdapter = new SearchNameAdapter(SearchActivity.this, hotSearchList, R.layout.item_search);
		gridView.setAdapter(hotSearchAdapter);
	}
	
	void requestHotSearch() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "HotSearch");

		serverDao.ServerRequestCallback(params, this);
	}
	
	// what: 1 = request failed, 1001 = request succeeded
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> resultMap = (Map<String, Object>) msg.obj;

			switch (msg.what) {
			case 1:
				// Unlike the category screen, showContent runs here even when obj is null.
				showContent();
				if (resultMap != null) {
					String message = resultMap.get("ErrorMessage") + "";
					StringUtils.showToast(message);
				}

				break;

			case 1001:
				showContent();
				if (resultMap != null) {
					List<Map<String, Object>> notice = (List<Map<String, Object>>) resultMap.get("hotsearch");
					showHotSearch(notice);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void serverDaoRequestListener(Map<String, Object> result, String requestMethodType, int messageCount) {
		Message msg = handler.obtainMessage();
		// codes 1 and 2 report a failed request
		if(messageCount != 1 && messageCount != 2) {
			// Any other method type leaves what at 0, which the default case ignores. Only
			// ErrorCode 0000 counts as success.
			if("HotSearch".equals(requestMethodType)) {
				if("0000".equals(result.get("ErrorCode"))) {
					msg.what = 1001;
				}else {
					msg.what = 1;
				}
			}
			msg.obj = result;
			handler.sendMessage(msg);
		}else {
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

}
