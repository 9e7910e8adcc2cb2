package com.renranor.asforum.view;

import java.util.HashMap;

public interface LoginCallback
{
	/** 已授权 */
	public void onUserIdObtained(String platName, String userId);

	/**
	 * Called on the main thread with the platform name and the user info it returned.
	 */
	public void onLoginSuccess(String platName, HashMap<String, Object> map);

	/** Called on the main thread when the authorisation was cancelled or failed. */
	public void onLoginFailed(String platName);
}
