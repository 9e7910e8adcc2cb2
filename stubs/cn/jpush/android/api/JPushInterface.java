/*
 * Stand-in for the JPush client (cn.jpush.android.api), which no registry serves and whose push
 * service can't be had here: only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Set-up, alias and tags, notification styles, and the names of the broadcasts (actions) and of
 * their extras that the push service sends to the app's receiver (category = the app's package).
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** Letters, digits, _, Chinese and @!#$&*+=.| only, as JPush accepts in an alias or a tag. */
	private static final Pattern VALID = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
	private static final int MAX_BYTES = 40;
	private static final int MAX_TAGS = 1000;

	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context appContext) {
	}

	/** The style of notifications whose push names this builder id. */
	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	/** The style set for that builder id, or null (PushDelivery shows notifications with it). */
	static BasicPushNotificationBuilder builder(int builderId) {
		return builders.get(builderId);
	}

	/**
	 * Checks the device's alias and tags as JPush does; the stand-in keeps neither. The callback
	 * comes on the main thread: 0 on success; 6003 / 6004 alias invalid / over
	 * 40 bytes; 6005 / 6006 a tag invalid / over 40 bytes; 6007 over 1000 tags.
	 */
	public static void setAliasAndTags(Context ctx, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		int code = 0;
		if (newAlias != null && newAlias.length() > 0) {
			if (!VALID.matcher(newAlias).matches()) {
				code = 6003;
			} else if (bytes(newAlias) > MAX_BYTES) {
				code = 6004;
			}
		}
		if (code == 0 && newTags != null) {
			if (newTags.size() > MAX_TAGS) {
				code = 6007;
			}
			for (String tag : newTags) {
				if (code != 0) {
					break;
				}
				if (tag == null || !VALID.matcher(tag).matches()) {
					code = 6005;
				} else if (bytes(tag) > MAX_BYTES) {
					code = 6006;
				}
			}
		}
		final int result = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(result, newAlias, newTags);
			}
		});
	}

	private static int bytes(String text) {
		try {
			return text.getBytes("UTF-8").length;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
