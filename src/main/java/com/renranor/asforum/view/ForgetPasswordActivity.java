/*
 * Drives a password reset by phone number. A valid number locks the verify button for 60 seconds
 * and asks the server for a code. Submitting validates the four form fields and sends the number,
 * the typed code, the stored session id and both passwords. Every server reply comes through
 * serverDaoRequestListener, which turns the method and ErrorCode into a message code and posts it
 * to handler. The handler then dismisses the dialog, stores the session id or shows a toast. The
 * view fields, loadingDialog and serverDao are never assigned in this class, so a subclass must
 * fill them before any click handler runs.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.CodeGenerator;
import com.zhl.library.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends Activity implements IServerDaoRequestListener {

	EditText phoneEdit;
	EditText codeEdit;
	EditText passwordEdit;
	EditText confirmPasswordEdit; 
	Button verifyButton;
	
	 

	UserInfoEntity account;
	ServerDao serverDao;
	
	private VerifyCodeTimer countDownTimer;

	private String phone;
	private String verifyCode;
	private String password;
	private String confirmPassword;
	/**
	 * Set only from a successful GetCode reply in handler. If the user submits before that reply
	 * arrives, it is still null and is sent as Codeid null.
	 */
	private String sessionId;
	
	/**
	 * Must run before onSendCodeClick, which calls start() on this field without a null check.
	 */
	void initCountDownTimer() {
		countDownTimer = new VerifyCodeTimer(60 * 1000, 1000);
	}
	
	/**
	 * Over the whole run the button stays gray and unclickable and shows the seconds left;
	 * onFinish restores the yellow, clickable button.
	 */
	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyButton.setText("验证");
			verifyButton.setClickable(true);
			verifyButton.setBackgroundResource(R.drawable.bg_yellow_r3);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyButton.setBackgroundResource(R.drawable.bg_gray_r3);
			verifyButton.setClickable(false);
			// Integer division floors the value, so 59400 ms left shows as 59.
			verifyButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
 
	
	/**
	 * The reply returns through serverDaoRequestListener with method "GetCode".
	 */
	void requestVerifyCode(String phonenumber){
		KeyboardHelper.hideActivityKeyboard(this); 
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "GetCode");
		params.put("phone", phonenumber); 
		TagLogger.getInstance("INFO").info(params.toString());
		serverDao.ServerRequestCallback(params, this);
	}
	
	void onSendCodeClick(){
		phone = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)){
			StringUtils.showToast("请输入有效手机号码！");
			return;
		} 
		//禁止发送按钮重复点击
		verifyButton.setClickable(false);
		// This code is only logged. requestVerifyCode sends just the phone, and onSubmitClick
		// later overwrites this field with the code the user types.
		verifyCode = CodeGenerator.getInstance().createCode(4);//产生验证码
		//倒计时
		countDownTimer.start();
		TagLogger.getInstance("code").info(verifyCode);//验证码
		//调用发送验证码接口
		requestVerifyCode(phone);
	}
	
	void onBackClick(){
		finish();
	}
	
	/**
	 * Checks run in order, and the first failure shows a toast and returns: valid phone, then
	 * non-empty code, then non-empty password, then matching confirmation.
	 */
	void onSubmitClick(){  // 下方确定按钮
		phone = phoneEdit.getText().toString();
		verifyCode = codeEdit.getText().toString();
		password = passwordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();
		if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)){
			StringUtils.showToast("请输入有效手机号码！");
			return;
		}
		if (StringUtils.isEmpty(verifyCode)){
			StringUtils.showToast("请输入验证码！");
			return;
		}
		if (StringUtils.isEmpty(password)){
			StringUtils.showToast("请输入密码！");
			return;
		}
		// An empty confirmation counts as a mismatch, because password is already known to be
		// non-empty here.
		if (!password.equals(confirmPassword)){
			StringUtils.showToast("密码不一致请重新输入");
			return;
		}  
		// Dismissed by handler in every message branch once a reply arrives.
		loadingDialog.showWithMessage("重置中...");
		submitPasswordReset();//重置
	}
	
	/**
	 * Reads the fields set by onSubmitClick and the sessionId from the GetCode reply; the reply
	 * arrives with method "ForgetPassword".
	 */
	void submitPasswordReset(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "ForgetPassword");
		params.put("Userid", phone);//手机号
		params.put("Code", verifyCode);//验证码
		params.put("Codeid", sessionId);//验证码的sessionid
		params.put("PassWord", password);//密码
		params.put("RePassWord", confirmPassword);//确认密码
		
		serverDao.ServerRequestCallback(params, this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling stops timer callbacks from touching verifyButton after the activity is gone;
		// the two ids below match the task ids the subclass uses for its background requests.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 取消未完成的后台请求
		org.androidannotations.api.BackgroundExecutor.cancelAll("forgetpassword",true);
		org.androidannotations.api.BackgroundExecutor.cancelAll("SendYanCode",true);
	}
	
	/** 弹窗dialog */
	LoadingDialog loadingDialog;
	
	/** 处理handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> params = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			// The code request succeeded, so the session id is kept for the later reset.
			case 1001:
				loadingDialog.dismissDialog();
				if (params != null) {
					sessionId = (String) params.get("sessionid");
					Log.i("INFO","忘记密码 sessionid： "+sessionId);
				}
				break;
			// The reset succeeded: show the server's message and close the screen.
			case 1002:
				loadingDialog.dismissDialog();
				if (params != null) {
					String info = String.valueOf(params.get("ErrorMessage"));
					StringUtils.showToast(info); 
					finish();					
				}
				break;
			// Any failure from either request: show the server's message and keep the form open.
			case 1:
				loadingDialog.dismissDialog();
				if (params != null) {
					String info = String.valueOf(params.get("ErrorMessage"));
					StringUtils.showToast(info); 
				}
				break;
			}
		}

	};
	
	
	/**
	 * 请求回调
	 * 
	 * @param params
	 *            返回的参数（Map集合格式）
	 * @param method
	 *            请求的method
	 * @param like
	 *            请求结果状态，为1或2时按失败处理
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> params,
			String method, int like) {
		// Mapping: like 1 or 2 gives 1 for any method. Otherwise ErrorCode "0000" gives 1001 for
		// GetCode and 1002 for ForgetPassword, and any other ErrorCode gives 1. An unknown method
		// leaves what at its default 0, which handler's switch ignores.
		Message msg = handler.obtainMessage();
		if (like == 1||like == 2) {
			msg.what = 1;
			msg.obj = params;
			handler.sendMessage(msg);
			return;
			
		} else {
			if ("GetCode".equals(method)){
			 	if ("0000".equals(params.get("ErrorCode"))) {
			 		msg.what = 1001;			 		
			 	}
			 	else{
		 			msg.what = 1;
			 	}
			}
			if ("ForgetPassword".equals(method)){
			 	if ("0000".equals(params.get("ErrorCode"))) {
			 		msg.what = 1002;			 		
			 	}
			 	else{
		 			msg.what = 1;
			 	}
			}
			msg.obj = params;
			handler.sendMessage(msg);
		}
	}

	  
}
