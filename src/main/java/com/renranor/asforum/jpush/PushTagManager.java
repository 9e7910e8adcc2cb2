/*
 * Registers a stored alias and tag set with JPush and installs notification builders.
 * setAliasAndTags saves the values and posts message 1001; the handler then passes the fields,
 * read at that moment, to JPushInterface with tagAliasCallback. On error 6002 the callback reposts
 * 1001 after 60 seconds when the network check passes. A newer setAliasAndTags call therefore
 * replaces what a pending retry sends.
 */
package com.renranor.asforum.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renranor.asforum.R;

import java.util.Set;

import org.androidannotations.annotations.EBean;

/**
 * 推送的 Tag 和别名管理
 */
@EBean
public class PushTagManager {

	private String alias;


    private Set<String> tags;
    private Context context;


	public PushTagManager(Context context) {
        this.context = context;
    }

	public void setDefaultNotificationBuilder(){
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.applogo;
        // Differs from setSilentNotificationBuilder only in this defaults value (7 here, 6 there);
        // both register under builder id 1, so whichever runs later wins.
        builder.notificationDefaults = 7;
        builder.notificationFlags = 1;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }


    public void setAliasAndTags(String alias, Set<String> tags){
        this.alias = alias;
        this.tags = tags;
        handler.sendEmptyMessage(1001);
    }

    public void setSilentNotificationBuilder(){
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.applogo;
        builder.notificationDefaults = 6;
        builder.notificationFlags = 1;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }


	private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("JPush", "Set tag and alias success"+"别名："+alias+"，标签："+tags.toString());
                    break;

                case 6002:
                    Log.i("JPush", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (AliasValidator.isNetworkAvailable(PushTagManager.this.context)) {
                        // Retries only on the timeout code and only while the network check
                        // passes; each retry can schedule the next, so a run of timeouts retries
                        // every 60000 ms.
                        PushTagManager.this.handler.sendEmptyMessageDelayed(1001, 60000L);
                        break;
                    }

                    Log.i("JPush", "No network");

                    break;

                default:
                	Log.e("JPush", "Failed with errorCode = " + code);
            }

        }
    };

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so this class
     * must be created on a thread that has one, and handleMessage runs there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Log.i("JPush", "Set tags and alias in handler. aloas:"+alias+",tagSet:"+tags);
                    JPushInterface.setAliasAndTags(PushTagManager.this.context, PushTagManager.this.alias, PushTagManager.this.tags, PushTagManager.this.tagAliasCallback);
                    break;

                default:
                	Log.i("JPush", "Unhandled msg - " + msg.what);

            }
        }
    };
}
