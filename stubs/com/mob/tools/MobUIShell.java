/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: the SDK's page activity, here the platform sign-in page.
 */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Authorisation page of a platform (extra EXTRA_PLATFORM): the user enters the account's user id
 * and name and authorises, or cancels (the cancel button or back).
 */
public class MobUIShell extends Activity {

	public static final String EXTRA_PLATFORM = "platform";

	private Platform platform;
	private EditText userIdEdit;
	private EditText userNameEdit;
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = ShareSDK.getPlatform(getIntent().getStringExtra(EXTRA_PLATFORM));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("授权" + platform.getName() + "登录");
		userIdEdit = new EditText(this);
		userIdEdit.setHint("账号ID");
		userNameEdit = new EditText(this);
		userNameEdit.setHint("昵称");
		Button authorize = new Button(this);
		authorize.setText("授权");
		authorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = userIdEdit.getText().toString().trim();
				if (TextUtils.isEmpty(userId)) {
					userIdEdit.setError("请输入账号ID");
					return;
				}
				finished = true;
				finish();
				platform.onAuthorized(userId, userNameEdit.getText().toString().trim());
			}
		});
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(title);
		layout.addView(userIdEdit);
		layout.addView(userNameEdit);
		layout.addView(authorize);
		layout.addView(cancel);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing() && !finished) {
			platform.onAuthorizeCancelled();
		}
	}
}
