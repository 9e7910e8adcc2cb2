/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk.*), which no registry serves and whose share and
 * sign-in services can't be had here: only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context context;
	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	static {
		Platform[] all = { new Wechat(), new WechatMoments(), new QQ(), new QZone(), new SinaWeibo(),
				new TencentWeibo(), new ShortMessage() };
		for (Platform platform : all) {
			platforms.put(platform.getName(), platform);
		}
	}

	public static void initSDK(Context appContext) {
		context = appContext.getApplicationContext();
	}

	/** The platform of that name (one instance each), or null for a name ShareSDK doesn't know. */
	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}

	/** Every platform, in the order the share dialog lists them. */
	public static Platform[] getPlatformList() {
		return platforms.values().toArray(new Platform[0]);
	}

	static Context getContext() {
		return context;
	}
}
