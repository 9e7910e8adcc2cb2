/*
 * Sets up the RongIM chat kit once per process: init builds the single instance, and its
 * constructor registers click handling and sets read-receipt and message-icon options. The class
 * also serves as the kit's conversation-behaviour listener. refreshExtensions swaps the kit's
 * default extension module for TrimmedExtensionModule.
 */
package com.renranor.asforum.rong;

import android.content.Context;
import android.view.View;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongManager implements RongIM.ConversationBehaviorListener,RongIM.UserInfoProvider {

    private static RongManager instance;
    private Context context;
    public static Map<String,String> stringCache = new HashMap<String, String>();


    public RongManager(Context context) {
        this.context  = context;
        configureRongIM();
    }

    /**
     * Returns null until init has been called.
     */
    public static RongManager getInstance() {
        return instance;
    }

    /**
     * Checks twice, before and inside the class lock, so only one instance is built even if
     * several threads call init at the same time.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RongManager.class) {
                if (instance == null) {
                    instance = new RongManager(context);
                }
            }
        }
    }

    /**
     * Expects the RongIM kit to be initialised already, since it calls RongIM.getInstance()
     * directly.
     */
    private void configureRongIM() {
        RongIM.setConversationBehaviorListener(this);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        setReadReceiptTypes();
        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
    }

    private void setReadReceiptTypes() {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[] {
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,Conversation.ConversationType.DISCUSSION
        };
        // Read receipts are turned on for private, group and discussion conversations only.
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    /**
     * Each click callback here returns false, which leaves the event unconsumed so the kit applies
     * its default handling.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return null;
    }

    /**
     * Finds the first registered module that is a DefaultExtensionModule and replaces it with a
     * new TrimmedExtensionModule. TrimmedExtensionModule is itself such a module, so a second call
     * swaps the trimmed module for a fresh one. If the list is null or holds no match, nothing
     * changes.
     */
    private void replaceExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            Iterator<IExtensionModule> iterator = moduleList.iterator();
            while (iterator.hasNext()) {
                IExtensionModule module = iterator.next();
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new TrimmedExtensionModule());
            }
        }
    }

    public void refreshExtensions(){
        replaceExtensionModule();
    }
}
