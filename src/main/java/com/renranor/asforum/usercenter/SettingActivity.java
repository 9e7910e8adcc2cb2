/*
 * Settings screen: it shows the cache size and a location toggle, opens other screens, clears the
 * cache and logs out. Clicks go to handleClick. Logout sends a "UserOut" request, and its reply
 * passes through serverDaoRequestListener to the main-thread handler, which clears local login
 * data and finishes with RESULT_OK. SettingActivity_ fills every field, and it sets the view
 * fields only after the layout is in place.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.HintDialog;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.update.AppUpdater;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class SettingActivity extends Activity implements IServerDaoRequestListener {
	HintDialog quitDialog;
	HintDialog clearDialog;
	UserInfoEntity userInfo;
	TextView cacheText;
	CheckBox locationCheckBox;
	LoadingDialog loadingDialog;
    ServerDao serverDao;
	AppUpdater updateChecker;
	
	/**
	 * Shows the current size of the external cache directory and restores the location toggle from
	 * the "SystemSetting" preferences. An exception while measuring leaves the text unchanged.
	 */
	void loadSettings(){
		try {
			cacheText.setText(FileUtils.getFileSize(getExternalCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean l = (Boolean) PrefsHelper.get("SystemSetting", "Location", 
				2);
		locationCheckBox.setChecked(l);
	}
	
	void handleClick(View v){
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.voice:
			VoiceSettingActivity_.intent(this).start();
			break;
		// The listener is set on every click after showMessage, replacing the one from any earlier
		// click. On confirm, the disk cache directory is deleted and the size is measured again in
		// the same call.
		case R.id.clear:
			clearDialog.showMessage("是否清除缓存？");
			clearDialog.setListener(new HintDialog.HintListener() {
				
				@Override
				public void onConfirm() {
					loadingDialog.showWithMessage("正在清除...");
					FileUtils.deleteFile(FileUtils.getDiskCacheDir(SettingActivity.this),true);
					try {
						cacheText.setText(FileUtils.getFileSize(getExternalCacheDir()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingDialog.cancelDialog();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.update:
			updateChecker.checkUpdate();
			break;
		case R.id.tui:
			TuijianActivity_.intent(this).start();
			break;
		case R.id.about:
			AboutUsActivity_.intent(this).start();
			break;
		// The loading dialog shown on confirm stays up until the handler receives the server's
		// reply.
		case R.id.quitbtn:
			quitDialog.showMessage("确认退出？");
			quitDialog.setListener(new HintDialog.HintListener() {
				
				@Override
				public void onConfirm() {
					loadingDialog.showWithMessage("正在退出...");
					logout();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			break;
		}
	}
	
	/**
	 * Builds the logout request from the logged-in user's id and session. SettingActivity_
	 * overrides this to run it as a background task with id "UserOut".
	 */
	void logout(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "UserOut");
		params.put("userid", userInfo.userId);
		params.put("session", userInfo.session);
		serverDao.ServerRequestCallback(params,this);
	}
	
	void onLocationChanged(CompoundButton v, boolean isChecked){
		PrefsHelper.put("SystemSetting", "Location",isChecked);
	}
	
	/**
	 * "UserOut" must match the task id used in SettingActivity_.logout, or a pending logout is not
	 * cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundExecutor.cancelAll("UserOut", true);
	}
	
	/**
	 * Hands the reply to handler so UI work happens on the main thread. Failures (1, 2) and any
	 * "UserOut" reply both become what = 1. Other identifiers keep what = 0, which only dismisses
	 * the loading dialog.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> params,
			String cacheIdentify, int isSuccess) {
		TagLogger.getInstance("serverDaoRequestListener：--"+cacheIdentify).info(params.toString());
		Message msg = handler.obtainMessage();
		// 1 and 2 report a failed request
		switch(isSuccess){
		case 1:
		case 2:
			msg.what = 1;
			msg.obj = params;
			handler.sendMessage(msg);
			return;
		}if ("UserOut".equals(cacheIdentify)) {
			msg.what = 1;
		}
		msg.obj = params;
		handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> params = (Map<String, Object>) msg.obj;
			loadingDialog.dismissDialog();
			switch(msg.what){
			case 1:
				// drops the local login state and closes the screen
				PrefsHelper.put("other", "login_flag", false);
				userInfo.load();
				
				// Clearing "SystemSetting" also removes the location flag and the "soundboolean"
				// value saved by VoiceSettingActivity.
				PrefsHelper.clear("userinfo");
				PrefsHelper.clear("SystemSetting");
				// RESULT_OK lets a caller that started this screen for a result see that the user
				// logged out.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};
}
