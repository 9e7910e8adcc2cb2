/*
 * Opens the ShareSDK one-key share dialog for a ShareModel and fills in the share parameters for
 * the chosen platform. The dialog is configured first: silent mode, an optional single platform,
 * theme, dialog mode and no SSO. Result callbacks only log. The content callback copies title,
 * text, image and link fields from the model in a different combination for each platform. show
 * starts the UI last, after all settings are in place.
 */
package com.renranor.asforum.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renranor.asforum.emoji.SystemSettings;
import com.zhl.library.handler.TagLogger;

import java.util.HashMap;

public class ShareHelper {

    /**
     * 分享 * 都不填添默认分享到所有平台
     *
     * @param platform  平台名称， 不填默认分享到所有平台
     * @param silent    为false时静默分享
     */
    public static void showShareDialog(Context context, String platform, boolean silent, final ShareModel shareModel) {

        final OnekeyShare OnekeyShare = new OnekeyShare();
        // The library receives the negation of silent, so passing true turns silent mode off.
        OnekeyShare.setSilent(!silent);
        // 分享到某个平台
        if (null != platform) {
            OnekeyShare.setPlatform(platform);
        }
        // shareModel must not be null, because toString is called here before anything is shown.
        TagLogger.getInstance("分享").info("shareModel--：" + shareModel.toString());
        // 设置分享的主题
        OnekeyShare.setTheme(OnekeyShareTheme.CLASSIC);
        OnekeyShare.setDialogMode();
        // Makes authorization skip single sign-on through installed client apps.
        OnekeyShare.disableSSOWhenAuthorize();
        OnekeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int arg1) {
                TagLogger.getInstance("分享").info("onCancel");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                TagLogger.getInstance("分享").info("onComplete");
            }

            @Override
            public void onError(Platform platform, int arg1, Throwable arg2) {
                // Logs the error code and throwable; nothing is reported back to the caller.
                TagLogger.getInstance("分享").errorLog("onError--:arg1--:" + arg1 + ",Throwable--:" + arg2.toString());
            }
        });
        OnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            // Runs after the user picks a platform, just before sharing; platforms without a
            // branch, including short messages, keep the parameters the dialog already holds.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // WeChat and Moments get the same fields, with the link taken from system setting
                // "10" and an empty string when that setting is absent.
                if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(4);
                    paramsToShare.setTitle(shareModel.getTitle());
                    paramsToShare.setText(shareModel.getText());
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                    paramsToShare.setUrl(SystemSettings.getSetting("10", ""));
                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(4);
                    paramsToShare.setTitle(shareModel.getTitle());
                    paramsToShare.setText(shareModel.getText());
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                    paramsToShare.setUrl(SystemSettings.getSetting("10", ""));
                } else if (TencentWeibo.NAME.equals(platform.getName())) {
                    // Tencent Weibo gets only text and image.
                    paramsToShare.setText(shareModel.getText());
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                } else if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(shareModel.getTitle());
                    // titleUrl QQ和QQ空间跳转链接
                    paramsToShare.setTitleUrl(SystemSettings.getSetting("10", ""));
                    paramsToShare.setText(shareModel.getText());
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                } else if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(shareModel.getTitle());
                    // QZone adds a site name and site URL to the QQ fields, all pointing at the
                    // same setting.
                    paramsToShare.setTitleUrl(SystemSettings.getSetting("10", ""));
                    paramsToShare.setText(shareModel.getText());
                    paramsToShare.setSite("示例社区");
                    paramsToShare.setSiteUrl(SystemSettings.getSetting("10", ""));
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                } else if (SinaWeibo.NAME.equals(platform.getName())) {
                    // Weibo gets no separate link field here, so a fixed link is appended to the
                    // text.
                    paramsToShare.setText(shareModel.getText() + " http://203.0.113.10/forum/index.html");
                    paramsToShare.setImageUrl(shareModel.getImageUrl());
                } else if (ShortMessage.NAME.equals(platform.getName())) {

                }
            }
        });

        // 启动分享GUI
        OnekeyShare.show(context);
    }
}
