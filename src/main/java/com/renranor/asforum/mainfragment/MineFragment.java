/*
 * Shows the user's profile card and a set of personal entries, picking a logged-in view or a login
 * button from two saved preference flags. refreshLoginState reads login_flag and login_type and
 * fills the name, level and avatar from userInfo. It runs on every resume and after a started
 * screen returns RESULT_OK. When the fragment becomes visible after initTitle has set ready, and
 * the user is logged in, requestUserInfo sends GetInfo. The reply comes back through
 * serverDaoRequestListener as a Message, and the handler saves it, reloads userInfo and redraws;
 * each entry click checks loggedIn first.
 */
package com.renranor.asforum.mainfragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renranor.asforum.R;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.usercenter.PersonalInfoActivity_;
import com.renranor.asforum.usercenter.SettingActivity_;
import com.renranor.asforum.usercenter.goods.MyGoodsActivity_;
import com.renranor.asforum.usercenter.integral.MyIntegralActivity_;
import com.renranor.asforum.usercenter.myfriend.MyFriendActivity_;
import com.renranor.asforum.usercenter.mynote.MyNoteFragActivity_;
import com.renranor.asforum.usercenter.news.NewsCenterActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.EditorCallback;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class MineFragment extends BaseFragment implements IServerDaoRequestListener{

    /**
     * These view references are bound by the subclass once the view exists and are cleared in its
     * onDestroyView, so they are null outside that span.
     */
    TextView title_tv;
    TextView name_tv;
    TextView login_btn;
    TextView level_tv;
    LinearLayout name_layout;
    RoundImageView headimg;
    
    /**
     * Shared profile entity injected by the subclass; the handler reloads it with load() right
     * after saving a GetInfo reply.
     */
    UserInfoEntity userInfo;

    ServerDao serverDao;

    /**
     * Cached copy of the saved login_flag, re-read in refreshLoginState and setUserVisibleHint and
     * checked by the entry click handlers.
     */
    private boolean loggedIn;
    private String loginType;
    private final int msgSuccess = 1;
    private final int msgFailure = 2;


    /**
     * Bound to the looper of the thread that constructs the fragment, so the UI work below does
     * not run on the network callback thread. Only what 1001 is handled; the 1 posted for states 1
     * and 2 and the 2 for a failed GetInfo fall to default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message from serverDaoRequestListener carries the raw reply map.
            Map<String, Object> obj = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1001://GetInfo 的成功回调
                    if (obj != null) {
                        // The reply is saved under the userinfo key before userInfo is reloaded
                        // and the card is redrawn.
                        PrefsHelper.save("userinfo", new EditorCallback(obj));
                        userInfo.load();
                        refreshLoginState();
                    }
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	protected void onRefresh() {
	}

    void initTitle() {
        title_tv.setText("我的");
        // ready gates setUserVisibleHint, so becoming visible sends no GetInfo until the views are
        // bound and the title is set.
        ready = true;
    }
    
    /**
     * Builds GetInfo from the cached user id and session, with this fragment as listener; the
     * subclass runs it as the background task listuserinfo, which onDestroy cancels.
     */
    void requestUserInfo(){
    	Map<String, Object> mapRqst = new HashMap<>();
        mapRqst.put("JUDGEMETHOD", "GetInfo");
        mapRqst.put("userid", userInfo.userId);
        mapRqst.put("session", userInfo.session);
        serverDao.ServerRequestCallback(mapRqst, this);
    }

    private void refreshLoginState(){
        // 第三个参数为取值类型
        loginType = (String) PrefsHelper.get("other", "login_type", 0);
        loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
    if(loggedIn){
        name_layout.setVisibility(View.VISIBLE);
        login_btn.setVisibility(View.GONE);
        // Type 1 shows the nickname or a placeholder. For types 2, 3 and 4, an empty nickname
        // falls back to the user name ShareSDK stored for that platform. Any other type leaves
        // name_tv unchanged.
        if ("1".equals(loginType)) {//帐号登录

            name_tv.setText(StringUtils.isEmpty(userInfo.nickName)?"暂无":userInfo.nickName);
        } else if ("2".equals(loginType)) {//QQ

            name_tv.setText(StringUtils.isEmpty(userInfo.nickName)?ShareSDK.getPlatform(QQ.NAME).getDb().getUserName():userInfo.nickName);
        } else if ("3".equals(loginType)) {//微信

            name_tv.setText(StringUtils.isEmpty(userInfo.nickName)?ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName():userInfo.nickName);
        } else if ("4".equals(loginType)) {//新浪

            name_tv.setText(StringUtils.isEmpty(userInfo.nickName)?ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getUserName():userInfo.nickName);
        }
        level_tv.setText(userInfo.level + "");
        // The avatar address is the entity's url followed by headPicture.
        ImageLoader.getInstance(this).load(userInfo.url+userInfo.headPicture,headimg);
    }else{
        // Logged out: restore the default icon, hide the name block and show the login button.
        headimg.setImageResource(R.drawable.me_user_icon3x);
        name_layout.setVisibility(View.GONE);
        login_btn.setVisibility(View.VISIBLE);
    }
}

    void startLogin() {
        // Request code 1 is routed by the subclass's onActivityResult to handleLoginResult.
        LoginActivity_.intent(this).startForResult(1);
    }

    void openPersonalInfo() {
        if (loggedIn) {
            PersonalInfoActivity_.intentBuilder(this).start();
        }
    }
    /**
     * Same as openPersonalInfo; bound to taps on the name text.
     */
    void name_tv() {
        if (loggedIn) {
            PersonalInfoActivity_.intentBuilder(this).start();
        }
    }
    /**
     * Logged-in users open the screen with request code 2, which is dispatched to
     * handleProfileResult. Logged-out users get a login screen started without a result, so only
     * the next onResume redraws the card.
     */
    void post_layout(){
        if(loggedIn){
        	MyNoteFragActivity_.intent(getActivity()).startForResult(2);
            
        }else{
        	LoginActivity_.intent(getActivity()).start();
        }
    }
    /**
     * Same login check and request code 2 as the other entries.
     */
    void point_layout(){
        if(loggedIn){
       	 	MyIntegralActivity_.intent(MineFragment.this).startForResult(2);
           
        }else{
       	 	LoginActivity_.intent(getActivity()).start();
        }
    }
    void goods_layout(){
        if(loggedIn){
        	MyGoodsActivity_.intentBuilder(MineFragment.this).startForResult(2);
           
        }else{
       	 	LoginActivity_.intent(getActivity()).start();
        }
    }
    void friend_layout(){
        if(loggedIn){
        	MyFriendActivity_.intent(MineFragment.this).startForResult(2);
           
        }else{
       	 	LoginActivity_.intent(getActivity()).start();
        }
    }
    void message_layout(){
        if(loggedIn){
        	NewsCenterActivity_.builderForFragment(MineFragment.this).startForResult(2);
           
        }else{
       	 	LoginActivity_.intent(getActivity()).start();
        }
    }
    void setting_layout(){
        if(loggedIn){
        	SettingActivity_.intent(this).startForResult(2);
           
        }else{
       	 	LoginActivity_.intent(getActivity()).start();
        }
    }
    
    /**
     * Both handlers redraw only on RESULT_OK; a cancelled login or edit keeps the current card
     * until the next onResume.
     */
    void handleLoginResult(int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            refreshLoginState();
        }
    }
    void handleProfileResult(int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            refreshLoginState();
        }
    }
    
    @Override
    public void onDestroy(){
    	// Cancels queued or running listuserinfo tasks, interrupting a running one, so no GetInfo
    	// work continues after destruction.
    	super.onDestroy();
    	//结束后台请求
    	BackgroundExecutor.cancelAll("listuserinfo", true);
    }
    @Override
   	public void setUserVisibleHint(boolean isVisibleToUser) {
   		super.setUserVisibleHint(isVisibleToUser);
   		// The flag is re-read from prefs before the check, so a login saved since the last refresh
   		// is seen.
   		loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
   		// All three must hold: visible, ready set by initTitle, and logged in; otherwise no
   		// request is sent.
   		if (isVisibleToUser && ready&&loggedIn) { 
   			requestUserInfo();
   		} 
   	} 
    @Override
    public void onResume(){
    	super.onResume();
    	// Redraws on every resume, which covers returns from screens started without a result.
    	refreshLoginState();
    }
	@Override
	public void serverDaoRequestListener(Map<String, Object> mapRserver,
			String action, int state) {
		// Every reply is logged under its action tag before dispatch.
		TagLogger.getInstance(action).info(mapRserver.toString());
		
		Message msg = handler.obtainMessage();
		
		// States 1 and 2 post what 1. Other states are classified by action: GetInfo with
		// ErrorCode "0000" gives 1001, and anything else gives 2. Other actions keep the what of 0
		// from obtainMessage.
		if(state == 1||state == 2){
			msg.what = 1;
			msg.obj = mapRserver;
			handler.sendMessage(msg);
		}else{
			if ("GetInfo".equals(action)) {//请求用户数据的回调
				if ("0000".equals(mapRserver.get("ErrorCode"))) {
					msg.what = 1001;
				} else
				{
					msg.what = 2;
				}
			}
			msg.obj = mapRserver;
			handler.sendMessage(msg);
		}
	}
	
}
