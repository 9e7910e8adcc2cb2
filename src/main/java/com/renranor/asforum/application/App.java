/*
 * Sets up app-wide libraries when a process starts and keeps the Application in a static field for
 * other code. onCreate stores instance, configures the helper library, ShareSDK and JPush with
 * debug output off, then calls initIm. initIm starts RongIM only in the main process or the
 * io.rong.push process. Only the main process also gets the RongManager setup and the crash
 * handler.
 */
package com.renranor.asforum.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.renranor.asforum.rong.RongManager;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.manager.LibraryManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

/**
 * Application初始化代码
 * 
 * 
 */
public class App extends Application {

	public static Application instance;

	/**
	 * 获取当前进程名
	 *
	 * @param context
	 * @return 进程名
	 */
	public static String getProcessName(final Context context) {
		// Matches this process id against the running processes; returns null when no entry
		// matches.
		final int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process
					: ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		return null;
	}

	private void initIm() {
		// A null process name fails both comparisons, so no IM setup runs.
		if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()))
				|| "io.rong.push".equals(getProcessName(getApplicationContext()))) {
			RongIM.init(this);

			Log.i("MyApplication", "RongIM");
			if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()))) {
				RongManager.init(this);
				RongManager.getInstance().refreshExtensions();

				RongIM.getInstance().setMessageAttachedUserInfo(true);
				//异常信息处理
				Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the library init below receives a non-null Application.
		instance = App.this;
		
		//zhl_library类库的配置
		LibraryManager.getInstance().init(instance,"示例社区");
		LibraryManager.getInstance().setSessionKey("session");
		TagLogger.setDebug(false);

		//ShareSDK初始
		ShareSDK.initSDK(this);

		//jpush推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		initIm();//融云初始化
	}

}
