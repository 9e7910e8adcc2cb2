/*
 * Shows the score rules as a list of groups, with the score passed in as header text. initListView
 * sets the header, sends one ScorerulesIntroduction request and attaches the adapter.
 * serverDaoRequestListener maps the reply to code 1001 on ErrorCode "0000" or to 1 otherwise. The
 * handler then either shows the error message or passes the Scorer list to showItems.
 */
package com.renranor.asforum.usercenter.integral;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ExplainListAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.CategoryGroupBean;
import com.renranor.asforum.bean.CategoryItemBean;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 积分说明
 */
public class MyIntegralExpalianActivity extends BaseActivity implements IServerDaoRequestListener{
	/**
	 * These four fields are set by MyIntegralExpalianActivity_ before initListView runs.
	 */
	ListView listView;
	TextView titleView;
	ServerDao serverDao;
	UserInfoEntity userInfo;
	// Current score, passed in as the "count" extra
	String title;
	private ExplainListAdapter adapter;
	/**
	 * Null when the adapter is created; showItems replaces it with a new list.
	 */
	private List<CategoryGroupBean> items;
	
	void onBackClicked(){
		finish();
	}
	void initListView(){
		titleView.setText(title);
		inflater = getLayoutInflater();
		setMainView(listView);
		// The reply is applied through a queued handler message, after the adapter below exists.
		loadRules();
		adapter = new ExplainListAdapter(this, items, R.layout.item_integralexplain);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onRefresh() {
		
	}
	
	void loadRules(){
		Map<String, Object> requestBuilder = new HashMap<String, Object>();
		requestBuilder.put("JUDGEMETHOD", "ScorerulesIntroduction");
		requestBuilder.put("Userid", userInfo.userId);
		requestBuilder.put("Flag", "2");
		serverDao.ServerRequestCallback(requestBuilder, this);
	}
	
	/**
	 * Each rule becomes one group named by Title, with a single child holding the contentlist
	 * value as text; e.g. three rules give three groups of one child each. A new list is built on
	 * each call, so a repeated reply replaces the groups rather than appending. An empty or
	 * missing list shows an error view instead.
	 */
	@SuppressWarnings("unchecked")
	private void showItems(List<Map<String, Object>> list){
		if(list==null||list.isEmpty()){
			showError("暂无说明");
		}else{
			items = new ArrayList<CategoryGroupBean>();
			for(int i =0;i<list.size();i++){
				CategoryGroupBean bean = new CategoryGroupBean();
				bean.setGroupName(list.get(i).get("Title") + "");
				String contents = String.valueOf(list.get(i).get("contentlist"));
				List<CategoryItemBean> listItem = new ArrayList<CategoryItemBean>();
				CategoryItemBean itemBean = new CategoryItemBean();
				itemBean.setItemName(contents);
				listItem.add(itemBean);
				bean.setChildList(listItem);
				items.add(bean);
			}
			adapter.items = items;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * "setDate" must match the task id used by MyIntegralExpalianActivity_.loadRules.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel the pending background request
		BackgroundExecutor.cancelAll("setDate", true);
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:
				showContent();
				if(map!=null){
					// Errors here appear as a toast message, unlike the score list, which uses
					// showError.
					StringUtils.showMessage(String.valueOf(map.get("ErrorMessage")));
				}
				break;
			case 1001:
				showContent();
				if (map != null) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Scorer");
					showItems(list);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Same mapping as the score list: requestType 1 or 2 is an error, and other judgeMethod values
	 * keep what 0 and are ignored.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> map,
			String judgeMethod, int requestType) {
		Message msg = handler.obtainMessage() ;
		if (requestType == 1 || requestType == 2) {
			msg.what = 1 ;
			msg.obj = map ;
			handler.sendMessage(msg);
		}else{
			if ("ScorerulesIntroduction".equals(judgeMethod)) {
				if ("0000".equals(map.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1; 
				}
			} 
			msg.obj = map ;
			handler.sendMessage(msg) ;
		}
	}
}
