package com.renranor.asforum;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.renranor.asforum.view.HomeFragmentActivity_;
import com.zhl.library.handler.PrefsHelper;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Splash screen that sends the user to the home screen on each start and records the first run in
 * preferences.
 */
public class MainActivity extends Activity 
{
	View skipView;
	
	String installFlag = "";
	
	private boolean isLoggedIn;
	
	boolean skipClicked;
	
	void init()
	{  
		skipClicked = false;
		
		// The cast assumes the stored login_flag value is a Boolean.
		isLoggedIn = (Boolean) PrefsHelper.get("other", "login_flag",
				2);
		// 判断是否初次安装
		installFlag = getInstallFlag();
		
		// 放大缩小动画效果  
		ScaleAnimation animation = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,
				Animation.RELATIVE_TO_SELF,  //动画RELATIVE_TO_SELF基于自身来变化  
		        0.5f,
		        Animation.RELATIVE_TO_SELF, 
		        0.5f);  
		animation.setFillAfter(true);
		animation.setDuration(3000); //动画时间  
		
		// Runs right after skipClicked is reset, so routing starts from the not-skipped state.
		routeOnStart();
	}
	
	/**
	 * A null flag fails the literal-first equals check and counts as a first install. Only that
	 * path stores the flag and turns on the Location and sound settings.
	 */
	private void routeOnStart()
	{
		// 第一次安装软件
		if (!"InStallEd".equals(installFlag)) 
		{
			if (!skipClicked)
			{
				// Written before navigating, so the next start takes the direct path.
				markInstalled();
				goToHome();
				PrefsHelper.put("SystemSetting", "Location", true);
				// HomeFragmentActivity's own first-install block never runs after this path.
				PrefsHelper.put("SystemSetting", "soundboolean", true);
			}
		} 
		else
		{
			if (!skipClicked)
			{
				goToHomeDirect();
			}
		}
	}
	
	void onSkipClick(View view)
	{
		skipClicked = true;
		// The splash's pending start is dropped, so home starts once.
		BackgroundExecutor.cancelAll("splash", true);
		goToHomeDirect();
	}
	
	void goToHome() 
	{
		HomeFragmentActivity_.intentBuilder(this).start();
		finish();
	}
	
	void goToHomeDirect() 
	{
		HomeFragmentActivity_.intentBuilder(this).start();
		finish();
	}
	
	/**
	 * 判断是否首次安装
	 */
	public String getInstallFlag() 
	{
		String flag = null;
		flag = (String) PrefsHelper.get("SETTING_Infos_SJ", "is_newinstall_SJ",
				0);
		return flag;
	}

	/**
	 * 标记安装过
	 */
	public void markInstalled() 
	{
		PrefsHelper.put("SETTING_Infos_SJ", "is_newinstall_SJ", "InStallEd");
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
}
