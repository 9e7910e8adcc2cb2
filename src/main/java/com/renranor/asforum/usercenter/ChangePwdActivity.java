/*
 * Changes the user's password. showPasswordView reveals the form, and submitPassword checks the
 * three fields before sending an EditInfo_2 request. serverDaoRequestListener sorts the reply into
 * a message code. The handler then shows the server message and closes the screen on the exact
 * success wording.
 */
package com.renranor.asforum.usercenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity 
		implements IServerDaoRequestListener {

	View panel;
	TextView title;
	EditText oldPwdEdit;
	EditText newPwdEdit;
	EditText confirmPwdEdit;
	
	LoadingDialog loadingDialog;
	ServerDao serverDao;
	UserInfoEntity user;
	
	String sessionId;
	
	private String oldPwd, newPwd, confirmPwd;
	
	
	/**
	 * Makes the panel visible and sets its title. Nothing calls it in this class.
	 */
	void showPasswordView() {
		panel.setVisibility(View.VISIBLE);
		title.setText("修改密码");
	}
	
	void submitPassword() {
		oldPwd = oldPwdEdit.getText().toString();
		newPwd = newPwdEdit.getText().toString();
		confirmPwd = confirmPwdEdit.getText().toString();
		// All three boxes must be non-empty, and then new and confirm must match exactly. For
		// example, "abc" and "abd" give the mismatch toast and send nothing.
		if (!StringUtils.isEmpty(oldPwd) && !StringUtils.isEmpty(newPwd) && !StringUtils.isEmpty(confirmPwd)) {
			if (!newPwd.equals(confirmPwd)) {
				StringUtils.showToast("新密码输入不一致");
			} else {
				loadingDialog.showWithMessage("修改中...");
				// confirmPwd is passed as the new content, and it equals newPwd after the check
				// above. type_flag 5 is what this screen sends, whereas ChangePhoneActivity sends
				// 1.
				requestEditInfo("5", oldPwd, confirmPwd);
			}
		} else {
			StringUtils.showToast("不能有空");
		}
	}
	
	
	void requestEditInfo(String type, String oldContent, String newContent) {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("JUDGEMETHOD", "EditInfo_2");
		paras.put("userid", user.userId);
		paras.put("session", user.session);
		paras.put("type_flag", type);
		paras.put("oldcontent", oldContent);
		paras.put("newcontent", newContent);
		paras.put("sessionid", sessionId);
		paras.put("code", "123456");
		serverDao.ServerRequestCallback(paras, this);
	}
	
	@Override
	protected void onRefresh() {
		
	}
	
	void goBack(){
		finish();
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> m = (Map<String, Object>) msg.obj;

			// Code 1 shows ErrorMessage. 1001 shows the message and closes only if it exactly
			// matches the success wording, so other 0000 replies leave the screen open. Code 0 is
			// ignored.
			switch (msg.what) {
			case 1:
				loadingDialog.dismissDialog();
				if (m != null) {
					StringUtils.showToast(String.valueOf(m.get("ErrorMessage")));
				}
				break;
			case 1001:
				loadingDialog.dismissDialog();
				String error = (String) m.get("ErrorMessage");
				StringUtils.showToast(error);
				if(error.equals("修改成功")) {
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void serverDaoRequestListener(Map<String, Object> jsonmap,
			String judgeMethod, int ret) {
		// A ret of 1 or 2 gives code 1. Otherwise an EditInfo_2 reply with ErrorCode 0000 gives
		// 1001 and any other ErrorCode gives 1. Other methods leave what at 0.
		Message msg = handler.obtainMessage();
		switch(ret){
		case 1:case 2:
			msg.what = 1;
			msg.obj = jsonmap;
			handler.sendMessage(msg);
			break;
		default:
			if ("EditInfo_2".equals(judgeMethod)) {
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
