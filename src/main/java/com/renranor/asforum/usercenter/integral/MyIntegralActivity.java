/*
 * Shows the user's score and a paged list of score records, ten per request, loaded as the user
 * pulls up at the end of the list. loadScoreList hands a request to serverDao with this activity
 * as listener. serverDaoRequestListener turns each reply into a handler message, and the handler
 * updates the score text and appends records. page is raised before a pull-up load and lowered
 * when that load fails or returns nothing, so the next pull asks for the same page again.
 */
package com.renranor.asforum.usercenter.integral;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.IntegralAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.IntegralBean;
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
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity implements IServerDaoRequestListener{
	/**
	 * These four fields are set by MyIntegralActivity_ before initListView runs.
	 */
	PullToRefreshListView listView;
	TextView scoreText;
	ServerDao serverDao;
	UserInfoEntity userInfo;
	private IntegralAdapter adapter;
	private List<IntegralBean> recordList;
	private int page = 1;
	/**
	 * Score text from the last successful reply, handed to the explain page; null until a reply
	 * arrives.
	 */
	private String score;
	
	void onBackClicked(){
		finish();
	}
	void openExplainPage(){
		MyIntegralExpalianActivity_.intent(this).count(score).start();
	}
	
	void initListView(){
		// Only pulling up from the end loads more; onPullDownToRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		inflater = getLayoutInflater();
		setMainView(listView);
		recordList = new ArrayList<IntegralBean>();
		// Replies reach recordList and the adapter only through handler messages queued on this
		// thread, so they run after this method has created the adapter below.
		loadScoreList();
		adapter = new IntegralAdapter(this, recordList, R.layout.item_integral);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadScoreList();
			}
		});
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
	}
	void loadScoreList(){
		Map<String, Object> requestBuilder = new HashMap<String, Object>();
		requestBuilder.put("JUDGEMETHOD", "MyScoreList");
		requestBuilder.put("userid", userInfo.userId);
		requestBuilder.put("session", userInfo.session);
		requestBuilder.put("page_no", page + "");
		requestBuilder.put("page_size", "10");
		serverDao.ServerRequestCallback(requestBuilder, this);
	}
	
	@Override
	protected void onRefresh() {
		
	}
	
	/**
	 * The id passed to cancelAll must match the task id used by MyIntegralActivity_.loadScoreList,
	 * or a running request is not cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel the pending background request
		BackgroundExecutor.cancelAll("getIntegralList", true);
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// Runs for every message so the loading indicator stops on success and on failure
			// alike.
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				showContent();
				// Undoes the page++ of a failed pull-up; page 1 is left as is.
				if(page>1){
					page--;
				}
				if(map!=null){
					String message = String.valueOf(map.get("ErrorMessage"));
					showError(message);
				}
				break;
			case 1001:
				showContent();
				if (map != null) {
					score = map.get("score") + "";
					scoreText.setText(score);
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("score_record");
					if(list==null||list.isEmpty()){
						StringUtils.showMessage("暂无更多记录");
						// No records: page steps back so the next pull-up asks for this page
						// number again.
						page--;
					}else{
						// Appends rather than replaces; e.g. after two pages of 10 records
						// recordList holds 20.
						for(int i=0;i<list.size();i++){
							IntegralBean bean = new IntegralBean();
							bean.setFrom(list.get(i).get("content") + "");
							bean.setTime(list.get(i).get("time") + "");
							bean.setNumber(list.get(i).get("value") + "");
							recordList.add(bean);
						}
						adapter.items = recordList;
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * requestType 1 or 2 goes straight to the error case. Otherwise a MyScoreList reply with
	 * ErrorCode "0000" becomes 1001 and any other code becomes 1; a reply for another judgeMethod
	 * keeps what 0, which the handler ignores. Sending a message moves the work onto the handler's
	 * thread, whatever thread this is called from.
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
			if ("MyScoreList".equals(judgeMethod)) {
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
