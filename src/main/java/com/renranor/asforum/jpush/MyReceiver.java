/*
 * Handles JPush broadcasts by dispatching on the intent action. Custom messages and received
 * notifications are handled alike: the JSON in the extras field becomes a PushMessageEntity
 * stamped with the current time and state "0". That entity is inserted through PushMessageDao
 * before a LabelEntity is posted on the default EventBus. Opening a notification launches the home
 * screen with the news centre above it, and the remaining actions are only logged.
 */
package com.renranor.asforum.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renranor.asforum.database.PushMessageDao;
import com.renranor.asforum.entities.LabelEntity;
import com.renranor.asforum.entities.PushMessageEntity;
import com.renranor.asforum.usercenter.news.NewsCenterActivity_;
import com.renranor.asforum.view.HomeFragmentActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Overwritten on every broadcast, so it only ever refers to the context of the latest
	 * onReceive call.
	 */
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// getExtras can be null for an intent without extras; an empty Bundle lets the logging and
		// getString calls below run without null checks.
		Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			     
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 自定义消息标题: " + bundle.getString(JPushInterface.EXTRA_TITLE));
			Log.d(TAG, "[MyReceiver] 自定义消息内容: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Log.d(TAG, "[MyReceiver] 自定义消息附加字段: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			Log.d(TAG, "[MyReceiver] 自定义消息内容类型: " + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
			
			try {
				PushMessageDao pushMessageDao = new PushMessageDao(context);
				PushMessageEntity pushMessageEntity = new PushMessageEntity();
				
				Date currentTime = new Date(); 
				// Gives a fixed-width 14-digit stamp from year down to second in the device's
				// default time zone, so stored values sort as text in time order.
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
				String datetime = formatter.format(currentTime); 
				
				pushMessageEntity.datetime = datetime;
				// With the empty default, a missing extras field makes the JSONObject constructor
				// throw, so nothing is inserted.
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
				String title = "";
				String content = "";
				String type = "";
				String id = "";
				if( json != null )
				{
					// isNull is true both for an absent key and for a JSON null, so such fields
					// stay as empty strings; getString coerces other values, so {"id":42} yields
					// "42".
					if( !json.isNull("content") )
					{
						content = json.getString("content");
					}
					if( !json.isNull("title") )
					{
						title = json.getString("title");
					}
					if( !json.isNull("type") )
					{
						type = json.getString("type");
					}
					if( !json.isNull("id") )
					{
						id = json.getString("id");
					}
				}
				
				
				pushMessageEntity.state = "0";
				pushMessageEntity.type = type;
				pushMessageEntity.messageid = id;
				pushMessageEntity.content = content;
				pushMessageEntity.title = title;
				
				pushMessageDao.insert(pushMessageEntity);
				
				// Reached only after the insert, so a malformed or missing extras string skips
				// both the insert and this call.
				org.greenrobot.eventbus.EventBus.getDefault().post(new LabelEntity(""));
			} catch (JSONException e) {
				// Only JSONException is caught here; an exception thrown by the DAO insert
				// propagates out of onReceive.
				e.printStackTrace();
			}


		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// Bundle.getInt gives 0 when the key is absent.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 通知的ID: " + notifactionId);
			
			Log.d(TAG, "[MyReceiver] 通知的标题: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			Log.d(TAG, "[MyReceiver] 通知的内容: " + bundle.getString(JPushInterface.EXTRA_ALERT));
			Log.d(TAG, "[MyReceiver] 通知的附加字段: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			

			// Applies the same parsing, insert and event post as the custom-message branch to the
			// extras of a displayed notification.
			try {
				PushMessageDao pushMessageDao = new PushMessageDao(context);
				PushMessageEntity pushMessageEntity = new PushMessageEntity();
				
				Date currentTime = new Date(); 
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
				String datetime = formatter.format(currentTime); 
				
				pushMessageEntity.datetime = datetime;
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
				String title = "";
				String content = "";
				String type = "";
				String id = "";
				if( json != null )
				{
					if( !json.isNull("content") )
					{
						content = json.getString("content");
					}
					if( !json.isNull("title") )
					{
						title = json.getString("title");
					}
					if( !json.isNull("type") )
					{
						type = json.getString("type");
					}
					if( !json.isNull("id") )
					{
						id = json.getString("id");
					}
				}
				
				
				pushMessageEntity.state = "0";
				pushMessageEntity.type = type;
				pushMessageEntity.messageid = id;
				pushMessageEntity.content = content;
				pushMessageEntity.title = title;
				
				pushMessageDao.insert(pushMessageEntity);
				
				org.greenrobot.eventbus.EventBus.getDefault().post(new LabelEntity(""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// The news centre opens over the home screen, whether or not the app is on top.
			Intent i = new Intent(context, HomeFragmentActivity_.class);
			// NEW_TASK is needed because a receiver context is not an activity; CLEAR_TOP closes
			// any activities sitting above an existing home activity in that task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// startActivities stacks the intents in order, so the news centre ends up on top and
			// Back returns to the home screen.
			context.startActivities(new Intent[] {i, new Intent(context, NewsCenterActivity_.class)});
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle){
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and the connection flag as a boolean, so each is
		// read with its own getter; getString would give null for them.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
