/*
 * Hosts the app's main screen: a five-tab indicator drives a pager of four fragments, and the
 * empty-titled middle tab has no page of its own. Setup runs from initViews once the views are
 * bound. It applies first-install defaults, picks the push notification mode, registers for
 * events, builds the tabs and pages, takes the starting tab from the launching intent, and then
 * requests the system settings. The server reply comes back through serverDaoRequestListener and
 * goes to the handler, which stores each setting. On every resume, a logged-in user is connected
 * to RongIM if disconnected, and the push extras in the launching intent are then used to open a
 * conversation or reconnect.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.renranor.asforum.R;
import com.renranor.asforum.application.App;
import com.renranor.asforum.bean.HomeTabBean;
import com.renranor.asforum.entities.PlaceholderEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.PostForumActivity_;
import com.renranor.asforum.jpush.PushTagManager;
import com.renranor.asforum.mainfragment.HomeFragment;
import com.renranor.asforum.mainfragment.HomeFragment_;
import com.renranor.asforum.mainfragment.MineFragment;
import com.renranor.asforum.mainfragment.MineFragment_;
import com.renranor.asforum.mainfragment.ShoppingMallFragment;
import com.renranor.asforum.mainfragment.ShoppingMallFragment_;
import com.renranor.asforum.mainfragment.TaoJingPinFragment;
import com.renranor.asforum.mainfragment.TaoJingPinFragment_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.SystemSettings;
import com.zhl.library.adapter.FragmentListAdapter;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.CustomViewPager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragmentActivity extends FragmentActivity implements
        IServerDaoRequestListener, FragmentIndicator.OnIndicateListener {

	/**
	 * Bound from the layout by the subclass's onViewChanged before initViews uses it.
	 */
	FragmentIndicator indicator;
	CustomViewPager viewPager;

    private boolean loggedIn;

	/**
	 * These five helpers are assigned by the subclass's init_ before super.onCreate, so they exist
	 * before any view or lifecycle callback reads them.
	 */
	ServerDao serverDao;
	UserInfoEntity userEntity;
	SelectedSchoolEntity schoolEntity;
    PushTagManager pushManager;
    LoadingDialog loadingDialog;

	protected List<Fragment> fragments;
	/**
	 * A tab index from 0 to 4, not a pager index; onIndicate converts between the two.
	 */
	private int currentPosition;

	/**
	 * Three parallel arrays read by initTabs with the same index, so they must keep the same
	 * length; index 2 is the plus tab with an empty title.
	 */
	private String[] tabTitles = { "首页", "校商区", "", "淘精品", "我的" };
	private int[] selectedIcons = { R.drawable.home_prex, R.drawable.shop_prex,
			R.drawable.plusx, R.drawable.gou_prex, R.drawable.user_prex };
	private int[] normalIcons = { R.drawable.homex, R.drawable.shopx,
			R.drawable.plusx, R.drawable.goux, R.drawable.userx };
	/**
	 * The order in which initFragments adds these sets the pager pages: home 0, mall 1, TaoJingPin
	 * 2, mine 3.
	 */
	private HomeFragment homeFragment = new HomeFragment_();
	private MineFragment mineFragment = new MineFragment_();
	private ShoppingMallFragment shoppingMallFragment = new ShoppingMallFragment_();
	private TaoJingPinFragment taoJingPinFragment = new TaoJingPinFragment_();
	/**
	 * Static and overwritten by each initViews call, so it refers to the most recently set up
	 * instance.
	 */
	public static Activity currentActivity;
	/**
	 * Created during activity construction, so messages are handled on the main thread even when
	 * the server reply arrives on a background thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Map<String, Object>> result;
			String errorMessage;
			Map<String, Object> r = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:
				if (r != null) {
					errorMessage = String.valueOf(r.get("ErrorMessage"));
				}
				break;
			// A successful settings reply: each entry in "all_info" is stored under its "type",
			// with its "flag" normalized and empty-normalized flags stored as an empty string.
			case 1001:
				if (r != null) {
					result = (List<Map<String, Object>>) r.get("all_info");
					for (int i = 0; i < result.size(); i++) {
						Map<String, Object> appInfos = result.get(i);
						SystemSettings.putSetting(
								String.valueOf(appInfos.get("type")),
								StringUtils.isEmpty(StringUtils
										.normalize(String.valueOf(appInfos
												.get("flag")))) ? "" : StringUtils
										.normalize(String.valueOf(appInfos
												.get("flag"))),
								String.valueOf(appInfos.get("param")));
					}

				}
				break;
			}
		}
	};

	/**
	 * An empty token sends the user to login instead of connecting; the loading dialog shown here
	 * is cancelled by every connect callback.
	 */
	private void connectRong(String token) {
		if (StringUtils.isEmpty(token)) {
			LoginActivity_.intent(this).start();
		} else {
            if(loadingDialog!=null && !loadingDialog.isShowing()){
                loadingDialog.showWithMessage("连接中~");
            }
			connectRongWithToken(token);
		}
	}

    private void setIndicatorPosition(int currentPosition) {
        indicator.setIndicator(currentPosition);
    }

    /** 首次安装时保存安装标识，并打开铃声和定位；然后初始化推送模式、标签页和页面 **/
	protected void initViews() {
        // The install flag is missing only until the first run saves it, so sound and location are
        // switched on once and later launches keep the user's choices.
        if(!"InStallEd".equals(getNewInstallFlag())){
            setNewInstallFlag();
            PrefsHelper.put("SystemSetting", "soundboolean", true);
            PrefsHelper.put("SystemSetting", "Location", true);
        }
        initData();
        setPushNotificationMode();

        //EventBus initialization
        initEventBus();
        // Set before the tabs and pages are built, so code reached through them can already find
        // this activity.
        currentActivity = this;
        initTabs();
        initFragments();
        // An offscreen limit of 5 exceeds the four pages, so every fragment stays alive when
        // switching tabs.
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(5);
        // Must run before setIndicatorPosition, which highlights the tab read from the "position"
        // extra (default 0).
        initJumpFlag();
        indicator.setOnIndicateListener(this);
        setIndicatorPosition(currentPosition);
        // Runs last; in the subclass this is dispatched to a background task.
        requestSystemSetting();
    }

    private void setPushNotificationMode() {
        // The sound preference picks the default or silent notification builder each time
        // initViews runs.
        boolean sound = (boolean) PrefsHelper.get("SystemSetting","soundboolean",2);
        if(sound){
           pushManager.setDefaultNotificationBuilder();
        }else{
           pushManager.setSilentNotificationBuilder();
        }
    }

    private void initData() {
        loggedIn = (boolean) PrefsHelper.get("other","login_flag",2);
    }

    private void initEventBus() {
		EventBus.getDefault().register(this);
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(homeFragment);
		fragments.add(shoppingMallFragment);
		fragments.add(taoJingPinFragment);
		fragments.add(mineFragment);
	}

    /**
     * The extra holds a tab index, so a value of 3 highlights the TaoJingPin tab.
     */
    private void initJumpFlag() {
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("position", 0);
    }

    /**
     * Example: tab 4 maps to page 3, and tab 1 stays on page 1; false switches pages without the
     * scroll animation.
     */
    @Override
    public void onIndicate(int position) {
        // the "+" tab has no page, so tabs after it map to one page lower
        viewPager.setCurrentItem(position>=2?position-1:position,false);
        // Stores the tab index as given, not the converted page index.
        currentPosition = position;
    }

	private void initTabs() {
		List<HomeTabBean> tabs = new ArrayList<HomeTabBean>();
		for (int i = 0; i < tabTitles.length; i++) {
			HomeTabBean tabBean = new HomeTabBean();
			tabBean.setTitleAndTags(tabTitles[i]);
			tabBean.setSelectIconRes(selectedIcons[i]);
			tabBean.setUnselectIconRes(normalIcons[i]);
			// Each tab's id is its index as a string, from "0" to "4".
			tabBean.setId(i + "");
			tabs.add(tabBean);
		}
		indicator.setTabItems(tabs);
	}

	/**两秒内连按两次返回键才关闭程序**/
	public void exitOnDoubleBack() {
		// lastBackPressTime starts at 0, so the first press always shows the toast; a press 1500
		// ms after that one finishes, while a press 2500 ms later shows the toast again and
		// restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

    private long lastBackPressTime = 0;

	/**
	 * Tags the request "SystemSetting"; the reply is routed back to serverDaoRequestListener with
	 * that method name.
	 */
	void requestSystemSetting() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("JUDGEMETHOD", "SystemSetting");
		TagLogger.getInstance("INFO").info(parameters.toString() + "");
		serverDao.ServerRequestCallback(parameters, this);
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> response,
			String method, int resultCode) {
		TagLogger.getInstance(method).info(response.toString());
		Message message = handler.obtainMessage();
		// Result codes 1 and 2 always post message 1; any other code becomes 1001 only for a
		// SystemSetting reply whose ErrorCode is "0000". Other methods keep the default what of 0,
		// which the handler ignores.
		if (resultCode != 1 && resultCode != 2) {
			if ("SystemSetting".equals(method)) {
				Object errCode = response.get("ErrorCode");
				if ("0000".equals(errCode)) {
					message.what = 1001;
				} else {
					message.what = 1;
				}
			}
			message.obj = response;
			handler.sendMessage(message);
		} else {
			message.what = 1;
			message.obj = response;
			handler.sendMessage(message);
		}
	}

	/**
	 * Gates posting: a user who is not logged in goes to login, and a logged-in user without a
	 * selected school gets a toast instead.
	 */
	void openPostForum() {
		if (!loggedIn) {
			LoginActivity_.intent(this).start();
		} else if (StringUtils.isEmpty(schoolEntity.schoolId)) {
			StringUtils.showToast("请先选择校区");
		} else {
			PostForumActivity_.newBuilder(this).start();
		}
	}

	/**
	 * @name getNewInstallFlag
	 * @description 获取本地保存的isNewInstalledFlag标识
	 * */
	public String getNewInstallFlag() {
		return (String) PrefsHelper.get("SETTING_Infos_SJ",
				"is_newinstall_SJ", 0);
	}

	/**
	 * @name setNewInstallFlag
	 * @description 保存安装标识到本地
	 * */
	public void setNewInstallFlag() {
		PrefsHelper.put("SETTING_Infos_SJ",
				"is_newinstall_SJ", "InStallEd");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the soft keyboard on a touch-down outside the focused view; the event is still
		// dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardHelper.isTouchOutside(v, ev)) {
				KeyboardHelper.hideViewKeyboard(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

    @Override
    public void onBackPressed() {
        // A fullscreen video takes the back press first; only when it declines does the default
        // back handling run.
        boolean result = JCVideoPlayer.backPress();
        if (!result) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
		// Cancels the background settings task by the id the subclass gives it, interrupting it if
		// it is already running.
		BackgroundExecutor.cancelAll("SystemSetting",
				true);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PlaceholderEntity messageEntity){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first lets a fullscreen video consume it, then goes to the double-press exit;
		// every other key is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (JCVideoPlayer.backPress()) {
				return true;
			}
			exitOnDoubleBack();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops every playing video when the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, because login can change in other screens while this one is
        // paused.
        loggedIn = (boolean) PrefsHelper.get("other", "login_flag", 2);
            if (loggedIn) {
                RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                // Only DISCONNECTED starts a new connection; any other status goes straight to
                // handling the push intents.
                if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                    connectRong(userEntity.token);
                } else {
                    handlePushIntents();
                }
                // The current user info is set on every logged-in resume, whether or not a
                // connection was just started.
                UserInfo userInfo = new UserInfo(userEntity.userId, userEntity.nickName, Uri.parse(userEntity.headPicture));
                RongIM.getInstance().setCurrentUserInfo(userInfo);
            }
    }
    private void connectRongWithToken(String token) {

        // 只在主进程中连接
        if (getApplicationInfo().packageName.equals(App.getProcessName(getApplicationContext()))) {

            // Each of the three callbacks dismisses the dialog, but only onSuccess goes on to
            // handle the push intents.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    loadingDialog.cancelDialog();
                    TagLogger.getInstance("connect").debug("--onError" + errorCode);
                }

                @Override
                public void onSuccess(String userid) {
                    loadingDialog.cancelDialog();
                    handlePushIntents();
                    TagLogger.getInstance("connect").debug("--onSuccess" + userid);
                }

                @Override
                public void onTokenIncorrect() {
                    TagLogger.getInstance("connect").debug("--onTokenIncorrect");
                    loadingDialog.cancelDialog();
                }
            });
        }
    }

    /**
     * @description 此方法<B>（必须在IMKit连接成功后调用）</B>，负责监听push推过来的消息，当有消息过来时，打开相应的界面
     **/
    protected void handlePushIntents() {
        // Must run after IMKit has connected, which is why both resume and the connect success
        // path call it.
        handlePushConversation();
        handlePushMessage();
    }

    private void handlePushConversation() {
        if (getIntent() != null && getIntent().hasExtra("PUSH_CONVERSATIONTYPE") && getIntent().hasExtra("PUSH_TARGETID")) {

            final String conversationType = getIntent().getStringExtra("PUSH_CONVERSATIONTYPE");
            final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
            // The extras are removed before the asynchronous lookup, so a later resume does not
            // open the same conversation again.
            getIntent().removeExtra("PUSH_CONVERSATIONTYPE");
            getIntent().removeExtra("PUSH_TARGETID");

            RongIM.getInstance().getConversation(Conversation.ConversationType.valueOf(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {

                    // Conversations that are not found, or whose latest message is a contact
                    // notification, open nothing.
                    if (conversation != null && !(conversation.getLatestMessage() instanceof ContactNotificationMessage)) {
                        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation")
                                .appendPath(conversationType)
                                .appendQueryParameter("targetId", targetId)
                                .build();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    private void handlePushMessage() {
        Intent intent = getIntent();
        if(intent != null && intent.getData() != null){
            // A push-launched intent has the scheme "rong" and a path that contains
            // "push_message".
            boolean isFromPush = intent.getData().getScheme().equals("rong") && intent.getData().getPath().contains("push_message");
            if(isFromPush){
                if(TextUtils.isEmpty(userEntity.token)){
                    LoginActivity_.intent(this).start();
                }else{
                    RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                    // Reconnects on any status other than CONNECTED; the callbacks ignore the
                    // outcome.
                    if(!connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                        RongIM.connect(userEntity.token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {

                            }
                            @Override
                            public void onSuccess(String s) {

                            }
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }
            }
        }
    }

}
