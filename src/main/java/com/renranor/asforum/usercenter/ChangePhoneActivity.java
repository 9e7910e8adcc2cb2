/*
 * Changes the user's bound phone number in two steps. sendVerificationCode checks the typed
 * number, locks the get-code button under a 60 second countdown and sends GetCode; the sessionid
 * from a successful reply is kept. confirmChange then sends EditInfo_2 with that number, the
 * sessionid and the typed code. serverDaoRequestListener maps each reply to a message code. The
 * handler then dismisses the dialog and shows errors, stores the session id, or on success saves
 * the phone to user and closes the screen. initTimer must run before a code is requested.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity extends Activity implements 
		IServerDaoRequestListener {

	EditText phoneEdit;
	EditText codeEdit;
	TextView getCodeButton;
	
	ServerDao serverDao;
	LoadingDialog loadingDialog;
	UserInfoEntity user;
	
	
	/**
	 * phone is read from the edit box only in sendVerificationCode, even when that number is then
	 * rejected. confirmChange checks and submits this stored value without reading the box again.
	 * sessionId stays null until a GetCode reply with ErrorCode 0000 arrives.
	 */
	private String phone, code, sessionId;
	
	private CodeTimer timer;
	
	void initTimer() {
		// Runs 60000 ms in total with a tick every 1000 ms, which gives roughly sixty countdown
		// steps on the button.
		timer = new CodeTimer(60000, 1000);
	}
	
	void goBack(){
		finish();
	}
	
	
	
	/**
	 *====================================================================
	 * PART 1: Request for a verification code from the server
	 *====================================================================
	 */
	void sendVerificationCode() {
		phone = phoneEdit.getText().toString();
		// An empty number only shows a toast. A malformed number also clears the box, so the user
		// starts over.
		if (StringUtils.isEmpty(phone)) {
			StringUtils.showToast("请输入手机号");
		} else if (!StringUtils.isPhoneNumber(phone)) {
			StringUtils.showToast("手机号不合法，请重新输入");
			phoneEdit.setText("");
		} else {
			// The button is locked and the countdown started before the request goes out.
			// CodeTimer.onFinish is what makes the button clickable again.
			getCodeButton.setClickable(false);
			timer.start();
			requestCode();
		}
	}
	
	void requestCode() {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("JUDGEMETHOD", "GetCode");
		paras.put("phone", this.phone);
		TagLogger.getInstance("INFO").info(paras.toString());
		serverDao.ServerRequestCallback(paras, this);
	}
	
	
	
	/**
	 *====================================================================
	 * PART 2: Submit new phone number and verification code to the server
	 *====================================================================
	 */
	
	void confirmChange() {
		this.code = codeEdit.getText().toString();
		// The checks run in order: number present, number valid, code present. Only when all pass
		// is the dialog shown and the change submitted.
		if (StringUtils.isEmpty(phone)) {
			StringUtils.showToast("请输入手机号");
		} else if (!StringUtils.isPhoneNumber(phone)) {
			StringUtils.showToast("手机号不合法，请重新输入");
			phoneEdit.setText("");
		} else if (StringUtils.isEmpty(code)) {
			StringUtils.showToast("请输入验证码");
		} else {
			loadingDialog.showWithMessage("修改中...");
			submitChange();
		}
	}
	
	void submitChange() {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("JUDGEMETHOD", "EditInfo_2");
		paras.put("userid", user.userId);
		paras.put("session", user.session);
		paras.put("type_flag", "1");
		// type_flag 1 with an empty oldcontent is what this screen sends for a phone change. The
		// code typed by the user travels together with the sessionid from the GetCode reply.
		paras.put("oldcontent", "");
		paras.put("newcontent", this.phone);
		paras.put("sessionid", this.sessionId);
		paras.put("code", this.code);
		serverDao.ServerRequestCallback(paras, this);
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		// Code 1 shows ErrorMessage, 1001 stores the sessionid for the later submit, and 1002
		// confirms the change. Each case dismisses the loading dialog first.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> m = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:
				loadingDialog.dismissDialog();
				if (m != null) {
					StringUtils.showToast(String.valueOf(m.get("ErrorMessage")));
				}
				break;
			case 1001:
				loadingDialog.dismissDialog();
				if (m != null) {
					sessionId = (String) m.get("sessionid");
				}
				break;
			case 1002:
				loadingDialog.dismissDialog();
				if (m != null) {
					StringUtils.showToast(String.valueOf(m.get("ErrorMessage")));
					// The new phone is written to the shared user only after ErrorCode 0000, and
					// the screen then closes.
					user.setPhone(phone);
					finish();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if initTimer never ran. Cancelling it stops ticks from touching the button
		// after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		// Cancels queued or running GetCode requests, using the task id under which requestCode is
		// queued.
		BackgroundExecutor.cancelAll("getCode", true);
	}
	
	class CodeTimer extends CountDownTimer {
		public CodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			getCodeButton.setText("请重新验证");
			getCodeButton.setClickable(true);
			getCodeButton.setBackgroundResource(R.drawable.bg_yellow_r3);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setBackgroundResource(R.drawable.bg_gray_r3);
			getCodeButton.setClickable(false);
			// The seconds come from integer division, so 42700 ms left shows 42. The background
			// and clickable state are reset on every tick.
			getCodeButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> jsonmap,
			String judgeMethod, int ret) {
		// A ret of 1 or 2 means failure. Otherwise GetCode with ErrorCode 0000 gives 1001,
		// EditInfo_2 with 0000 gives 1002, and either method with another ErrorCode gives 1. Any
		// other judgeMethod keeps what at 0, which the handler ignores.
		Message msg = handler.obtainMessage();
		switch(ret){
		case 1:case 2:
			msg.what = 1;
			msg.obj = jsonmap;
			handler.sendMessage(msg);
			break;
		default:
			if ("GetCode".equals(judgeMethod)) {
				if ("0000".equals(jsonmap.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			}
			msg.obj = jsonmap;
			
			if ("EditInfo_2".equals(judgeMethod)) {
				if ("0000".equals(jsonmap.get("ErrorCode"))) {
					msg.what = 1002;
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
