/*
 * Shows an about page built from one server request. The load sends a ScorerulesIntroduction
 * request through serverDao. The reply comes back through serverDaoRequestListener, which turns
 * its status and judge method into a message code for handler. The handler fills the logo, version
 * and description views from the first AboutUs entry and rebuilds the list rows from its
 * titlelist. The user field must be set before initViews runs, because the request reads
 * user.userId.
 */
package com.renranor.asforum.usercenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.OneContentAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.TwoFieldBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutUsActivity extends BaseActivity implements IServerDaoRequestListener{

	LinearLayout mainLayout;
	TextView version;
	TextView desctext;
	ImageView logo;
	NoScrollListView nolistView;
	
	UserInfoEntity user;
	
	private List<TwoFieldBean> items ;
	
	private OneContentAdapter adapter;
	
	ServerDao serverDao;
	
	/**
	 * The adapter is built right after the load is started. The handler's success branch writes to
	 * adapter, so it has to exist before a reply is handled. The list passed here is later
	 * replaced by the parsed rows.
	 */
	void initViews(){
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		
		//get the initial data
		loadAboutUs();
		
		//初始化
		adapter = new OneContentAdapter(AboutUsActivity.this, items, R.layout.item_aboutus);
		nolistView.setAdapter(adapter);
	}
	
	/**
	 * 加载关于我们界面
	 */
	void loadAboutUs() {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("JUDGEMETHOD", "ScorerulesIntroduction");
		paras.put("Userid", user.userId);
		paras.put("Flag", "1");
		serverDao.ServerRequestCallback(paras, this);
	}

	//set data according to the jason from server
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		// Code 1 shows the server's ErrorMessage, 1001 renders the reply, and any other code does
		// nothing. The view updates happen on the handler's thread, not on the thread the callback
		// arrived on.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> m = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:
				showContent();
				if (m != null) {
					StringUtils.showToast(String.valueOf(m.get("ErrorMessage")));
				}
				break;
			case 1001:
				showContent();
				if (m != null) {
					Log.i("INFO", "tuijian: " + m.toString());
					
						// Only element 0 of AboutUs is read. Each titlelist entry becomes one row,
						// with Title as the first value and Titlecontent as the second, so a
						// titlelist of three maps gives three rows.
						Map<String, Object> item = (Map<String, Object>) ((List<?>) m.get("AboutUs")).get(0);

						ImageLoader.getInstance(AboutUsActivity.this).load(
								String.valueOf(item.get("Logo")), logo);
						version.setText(String.valueOf(item.get("Version")));
						desctext.setText(String.valueOf(item.get("Simplewords")));

						
						
						
						items = new ArrayList<TwoFieldBean>();										
						List<Object> titleList = (List<Object>) item.get("titlelist");
						for(int i=0;i < titleList.size();i++){
							TwoFieldBean t = new TwoFieldBean();
							
							// String.valueOf turns a missing key into the text "null" rather than
							// failing.
							t.setFirstValue(String.valueOf(((Map) titleList.get(i)).get("Title")));
							t.setSecondValue(String.valueOf(((Map) titleList.get(i)).get("Titlecontent")));
							items.add(t);
						}
						
						
						
						
						// The list is swapped directly on the adapter, and notifyDataSetChanged
						// then redraws the rows from it.
						adapter.items = items;
						adapter.notifyDataSetChanged();
					
				}
				break;
			}
		};
	};

	@Override
	protected void onRefresh() {// 刷新
		
	}

	void goBack(){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels background tasks with id setdate, the id under which the load request is queued,
		// and may interrupt one that is already running.
		BackgroundExecutor.cancelAll("setdate", true);
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> jsonmap,
			String judgeMethod, int ret) {
		// A ret of 1 or 2 counts as failure whatever the method. Otherwise success needs
		// judgeMethod ScorerulesIntroduction and ErrorCode exactly "0000"; an ErrorCode of "0001"
		// gives code 1. Any other judgeMethod leaves what at 0 from obtainMessage, and the handler
		// ignores that code.
		Message msg = handler.obtainMessage();
		switch(ret){
		case 1:case 2:
			msg.what = 1;
			msg.obj = jsonmap;
			handler.sendMessage(msg);
			break;
		default:
			if ("ScorerulesIntroduction".equals(judgeMethod)) {
				if ("0000".equals(jsonmap.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			}
			msg.obj = jsonmap;
			handler.sendMessage(msg);
			break;
		}
	}
}
