/*
 * Decides where to send the user when the conversation list is opened. A push deep link with
 * push=true, or a disconnected IM client, leads to connectOrLogin with the token stored in
 * preferences. With no token this goes to login; otherwise it connects to RongIM and opens the
 * home screen on success. Any other case goes straight to the home screen.
 */
package com.renranor.asforum.rong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renranor.asforum.R;
import com.renranor.asforum.application.App;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.view.HomeFragmentActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationListActivity extends FragmentActivity {

    LoadingDialog loader;

    private void connectOrLogin(String token) {
        if (StringUtils.isEmpty(token)) {
            //跳转到登录界面
            LoginActivity_.intent(ConversationListActivity.this).start();
            finish();
        } else {
            // Shows the loading dialog only if it is not already visible.
            if (loader != null && !loader.isShowing()) {
                loader.showWithMessage("连接中~");
            }
            connectRong(token);
        }
    }
    private void connectRong(String token) {
        // Connects only when running in the app's main process, whose name equals the package
        // name; in any other process no connection is attempted.
        if (getApplicationInfo().packageName.equals(App.getProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    StringUtils.log("onTokenIncorrect");
                    TagLogger.getInstance("connect").debug("--onTokenIncorrect");

                    loader.cancelDialog();
                }

                @Override
                public void onSuccess(String userid) {
                    // 连接成功
                    TagLogger.getInstance("connect").debug("--onSuccess" + userid);

                    // On success the home screen opens and this activity finishes.
                    HomeFragmentActivity_.intentBuilder(ConversationListActivity.this).start();
                    finish();
                    loader.cancelDialog();

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    loader.cancelDialog();
                    StringUtils.log(errorCode.toString());
                    TagLogger.getInstance("connect").debug("--onError" + errorCode);

                }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        loader = new LoadingDialog(this);

        Intent intent = getIntent();

        String token = (String) PrefsHelper.get("userinfo","token",0);

        // Reads the intent's data URI with no null check, so this activity expects a URI. A "rong"
        // link with push set to anything other than "true" does nothing, and the activity stays on
        // its own layout.
        if (intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("push") != null) {
            if (intent.getData().getQueryParameter("push").equals("true")) {
                connectOrLogin(token);
            }
        } else if (RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            connectOrLogin(token);

        } else {
            HomeFragmentActivity_.intentBuilder(this).start();
            finish();

        }
    }
}
