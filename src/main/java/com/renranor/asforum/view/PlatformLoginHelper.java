/*
 * Signs a user in through a ShareSDK platform and hands the outcome to a LoginCallback on the main
 * thread. Callers set the platform name and listener, then call login. If the platform already
 * holds a valid authorisation with a stored user id, that id is reported at once; otherwise
 * ShareSDK is asked to authorise and fetch the user's profile. The platform's success, error and
 * cancel callbacks become messages for a main-looper handler, whose handleMessage shows a toast
 * where needed and calls the listener.
 */
package com.renranor.asforum.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.HashMap;

/**
 * 登录账户并获取用户信息
 * 
 */
public class PlatformLoginHelper implements Handler.Callback {
	/**
	 * Bound to the main looper with this object as its callback, so every listener call made from
	 * handleMessage runs on the main thread, whatever thread the platform reports from.
	 */
	private Handler handler;
	private String platformName;
	private LoginCallback listener;
	private Context appContext;

	public PlatformLoginHelper() {
		handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * Does nothing when no platform name was set or ShareSDK returns no platform for it. The
	 * listener must be set beforehand, because the valid-authorisation path calls it directly.
	 */
	public void login(Context context) {
		appContext = context.getApplicationContext();
		if (platformName != null) {
			Platform plat = ShareSDK.getPlatform(platformName);
			if (plat != null) {
				if (plat.isAuthValid()) {
					String userId = plat.getDb().getUserId();
					TagLogger.getInstance("isAuthValid").info(userId);
					if (StringUtils.isNotEmpty(userId)) {
						listener.onUserIdObtained(plat.getName(), userId);
						return;
					}
				}
				// Web authorisation is used instead of single sign-on. Each callback below
				// forwards only ACTION_USER_INFOR results to the handler, though errors from any
				// action are still logged.
				plat.SSOSetting(false);
				plat.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int action, Throwable arg2) {
						// 操作失败的处理代码
						if (action == Platform.ACTION_USER_INFOR) {
							Message message = new Message();
							message.what = 2;
							message.arg2 = action;
							message.obj = new Object[] { arg0.getName(), arg2 };
							handler.sendMessage(message);
						}
						TagLogger.getInstance("Loginapi").errorLog(arg2.toString());
						arg2.printStackTrace();
					}

					public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
						// 用户资料获取完成
						if (action == Platform.ACTION_USER_INFOR) {
							Message message = new Message();
							message.what = 3;
							message.arg2 = action;
							message.obj = new Object[] { arg0.getName(), arg2 };
							handler.sendMessage(message);
						}
					}

					public void onCancel(Platform arg0, int action) {
						// 操作取消的处理代码
						if (action == Platform.ACTION_USER_INFOR) {
							Message message = new Message();
							message.what = 1;
							message.arg2 = action;
							message.obj = arg0.getName();
							handler.sendMessage(message);
						}
					}
				});

				plat.showUser(null);// 授权并获取用户信息
			}
		}
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = null;
		switch (msg.what) {
		case 1: {
			// 取消登录
			text = "取消" + (String) msg.obj + "登录";
			StringUtils.showMessage(text);
			if (listener != null)
				listener.onLoginFailed((String) msg.obj);
		}
			break;
		case 2: {
			// 登录错误
			Object[] objs = (Object[]) msg.obj;
			text = (String) objs[0];
			Throwable throwable = (Throwable) objs[1];
			String error = "caught error: " + throwable.getMessage();
			StringUtils.showMessage(text + "账号登录失败");
			throwable.printStackTrace();
			if (listener != null)
				listener.onLoginFailed(text);
		}
			break;
		case 3: {
			// 登录成功
			Object[] objs = (Object[]) msg.obj;
			text = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			if (listener != null)
				listener.onLoginSuccess(text, res);
		}
			break;
		}
		return false;
	}
}
