/*
 * Screen that requests a "ScorerulesIntroduction" record and shows the first entry of its
 * "Recommend" list as a logo, two images and two titles. initViews sets the main view and starts
 * loadRecommend, which TuijianActivity_ runs as a background task. The reply passes through
 * serverDaoRequestListener to the main-thread handler, which either fills the views or shows the
 * server's error message.
 */
package com.renranor.asforum.usercenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class TuijianActivity extends BaseActivity implements IServerDaoRequestListener {
	ServerDao serverDao;
	UserInfoEntity userInfo;
	ImageView logoView;
	ImageView appImage;
	ImageView wechatImage;
	TextView appTitle;
	TextView wechatTitle;
	LinearLayout mainLayout;
	
	void initViews() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		loadRecommend();
	}
	
	/**
	 * Flag is sent as the string "0", and the user id comes from the shared user entity.
	 */
	void loadRecommend() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "ScorerulesIntroduction");
		params.put("Userid", userInfo.userId);
		params.put("Flag", "0");
		serverDao.ServerRequestCallback(params, this);
	}
	
	@Override
	protected void onRefresh() {
		
	}
	

	void finishPage(){
		finish();
	}
	
	/**
	 * The id must match the task id "setTuijiandate" used in TuijianActivity_.loadRecommend.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundExecutor.cancelAll("setTuijiandate", true);
	}

	/**
	 * Success requires the identifier "ScorerulesIntroduction" and an ErrorCode of exactly "0000",
	 * which gives 1001. Failures (1, 2) or any other code give 1. Other identifiers keep what = 0,
	 * which the handler ignores.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> params,
			String cacheIdentify, int isSuccess) {
		Message msg = handler.obtainMessage();
		// 1 and 2 report a failed request
		switch(isSuccess){
		case 1:
		case 2:
			msg.what = 1;
			msg.obj = params;
			handler.sendMessage(msg);
			return;
		}
		if ("ScorerulesIntroduction".equals(cacheIdentify)) {
			if ("0000".equals(params.get("ErrorCode")))
				msg.what = 1001;
			else
				msg.what = 1;
		}
		msg.obj = params;
		handler.sendMessage(msg);
	}
	
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> params = (Map<String, Object>) msg.obj;
			switch(msg.what){
			
			// Only the first map of "Recommend" is used, and a title "X" is shown as 【X】.
			case 1001:
				showContent();
				if(params != null){
					Log.i("INFO", "tuijian: "+params.toString());
					List<Map<String,Object>> list = (List<Map<String,Object>>) params.get("Recommend");
					Map<String, Object> map = list.get(0);
					ImageLoader.getInstance(TuijianActivity.this).load(String.valueOf(map.get("Logo")), logoView);
					ImageLoader.getInstance(TuijianActivity.this).load(String.valueOf(map.get("OneCode")), appImage);
					ImageLoader.getInstance(TuijianActivity.this).load(String.valueOf(map.get("TwoCode")), wechatImage);
					appTitle.setText("【"+map.get("OneTitle")+"】");
					wechatTitle.setText("【"+map.get("TwoTitle")+"】");
				}
				break;
			case 1:
				showContent();
				if(params != null)
					StringUtils.showToast(String.valueOf(params.get("ErrorMessage")));
				break;
			default:
				break;
			}
		};
	};
}
