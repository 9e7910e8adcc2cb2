/*
 * Drives sign-in either by phone and password or by a QQ, WeChat or Weibo account, then sets up
 * push and instant messaging for the user. Every path ends in doLogin, which fills the shared
 * params map with the account, login type, location and IP address and sends a UserLogin request
 * through serverDao. The reply comes back through serverDaoRequestListener, which turns its
 * ErrorCode into a message for handler. The handler then either stores the user, sets the push
 * alias and tags and calls connectRongIM to open the home screen, or, for an unknown third-party
 * account, registers it with doRegister and logs in again. showLoginForm must run before doLogin,
 * because it creates params and starts the location lookup that fills location.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.LocationHelper;
import com.renranor.asforum.emoji.NetworkUtils;
import com.renranor.asforum.entities.PlaceholderEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.jpush.AliasValidator;
import com.renranor.asforum.jpush.PushTagManager;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.EditorCallback;
import com.zhl.library.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements IServerDaoRequestListener{
    UserInfoEntity userInfo;

    ServerDao serverDao;
    View leftBtn;
    TextView titleTv;
    EditText passwordEdt;
    EditText phoneEdt;
    /**
     * Created in showLoginForm and reused by every doLogin call, so each key is overwritten
     * between attempts rather than cleared.
     */
    private Map<String,Object> params;
    LoadingDialog loadingDialog;
    LocationHelper locationHelper;
    PushTagManager jPushHelper;

    /**
     * "1" is phone and password, "2" QQ, "3" WeChat and "4" Weibo. The click handlers set it
     * before a login starts, it is sent as login_type, and handler uses it to decide whether an
     * unknown account is registered automatically.
     */
    private String loginType;
    /**
     * Account passed to the last doLogin call; handler reuses it to register that account or to
     * log it in again.
     */
    private String phone;
    /**
     * Request code for the registration screen; the subclass matches the same value 2 in
     * onActivityResult to refill the form.
     */
    private final int registerRequestCode = 2;
    boolean firstLaunch = true;

    /**
     * Stays null until the first location fix arrives; until then doLogin sends empty coordinates
     * and an empty address.
     */
    public BDLocation location = null;


    private void connectRongIM(final String token) {

        // The IM connection is made only when the current process name equals the package name,
        // that is, in the app's main process; in any other process the call does nothing.
        if (getApplicationInfo().packageName.equals(App.getProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    handleConnected(s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A failed connection only closes the dialog and logs the code, so the user
                    // stays on this screen.
                    loadingDialog.dismissDialog();
                    TagLogger.getInstance("connect").errorLog("--onError" + errorCode);
                }

                @Override
                public void onTokenIncorrect() {
                    loadingDialog.dismissDialog();
                    TagLogger.getInstance("connect").errorLog("--onTokenIncorrect");
                }

                private void handleConnected(String s) {
                    loadingDialog.dismissDialog();
                    TagLogger.getInstance("connect").debug("--onSuccess" + s);
                    // The user is marked as logged in only after the IM connection succeeds.
                    PrefsHelper.put("other","login_flag",true);
                    HomeFragmentActivity_.intentBuilder(LoginActivity.this).start();

                    // Notifies EventBus subscribers of PlaceholderEntity, and RESULT_OK tells a
                    // caller that started this screen for a result that sign-in finished.
                    EventBus.getDefault().post(new PlaceholderEntity());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void loginWithThirdParty(String platformName) {
        // The helper runs the platform's authorization. Either success callback then logs in with
        // the platform's user id and an empty password, so the server identifies the account by
        // that id and loginType.
        loadingDialog.showWithMessage("使用" + platformName + "账号登录中...");
        PlatformLoginHelper platformLoginHelper = new PlatformLoginHelper();
        platformLoginHelper.setPlatformName(platformName);
        platformLoginHelper.setListener(new LoginCallback() {
            @Override
            public void onUserIdObtained(String platformName, String loginUserId) {
                TagLogger.getInstance(platformName).info(loginUserId);
                loadingDialog.showWithMessage("授权成功，正在进行跳转登录操作...");
                doLogin(loginUserId,"");

            }

            @Override
            public void onLoginSuccess(String platformName, HashMap<String, Object> result) {
                loadingDialog.showWithMessage("授权成功，正在进行跳转登录操作...");
                TagLogger.getInstance(platformName).info(result.toString());
                // On this path the user id is read from ShareSDK's stored data for the platform
                // rather than from the result map.
                Platform platform = ShareSDK.getPlatform(platformName);
                PlatformDb db = platform.getDb();
                doLogin(db.getUserId(), "");

            }

            @Override
            public void onLoginFailed(String platformName) {
                loadingDialog.dismissDialog();
            }
        });
        platformLoginHelper.login(this);
    }


    @Override
    protected void onRefresh() {

    }

    /**
     * 回显已注册的用户手机号码
     */
    void fillSavedAccount(int resultCode) {
        // Only a successful registration refills the form; RegisterActivity saves the phone and
        // password under "other" just before it finishes.
        if (resultCode == Activity.RESULT_OK) {
            String savedPhone = (String) PrefsHelper.get("other", "phone", 0);
            phoneEdt.setText(savedPhone);
            String password = (String) PrefsHelper.get("other", "password", 0);
            passwordEdt.setText(password);
            // The saved password is blanked as soon as it is read, so it stays in preferences only
            // between registration and this refill.
            PrefsHelper.put("other", "password", "");
            passwordEdt.setSelection(password.length());
        }
    }

    /**
     * 执行登陆操作
     */
    void doLogin(String phoneNum, String password) {
        // Remembered for handler, which may register this number or log in with it again.
        phone=phoneNum;
        params.put("JUDGEMETHOD", "UserLogin");
        params.put("number",phoneNum);
        params.put("login_type", loginType);
        params.put("password",password);
        // Without a location fix the three location fields are still sent, as empty strings.
        if (location == null) {
            params.put("coordinatex","");
            params.put("coordinatey","");
            params.put("address_detail","");

        } else {
            // coordinatex carries the longitude and coordinatey the latitude. The address joins
            // province, city and district with no separator, and any null part becomes empty:
            // province "P", no city and district "D" give "PD".
            params.put("coordinatex",location.getLongitude()+"");
            params.put("coordinatey",location.getLatitude()+"");
            params.put("address_detail",(location.getProvince() == null ? "" : location.getProvince())
                + (location.getCity() == null ? "" : location.getCity())
                + (location.getDistrict() == null ? "" : location.getDistrict()));
        }
        params.put("ip_address", NetworkUtils.getIpAddress());
        // the password is masked in the log output
        Map<String,Object> logParams = new HashMap<>(params);
        logParams.put("password", "***");
        TagLogger.getInstance("INFO").info("login--:"+logParams.toString());
        serverDao.ServerRequestCallback(params,this);
    }

    /**
     * These are the what codes for handler. LOGIN_FAIL_2 means a third-party account was just
     * registered and must be logged in again; LOGIN_FAIL_3 covers failed requests and every
     * unrecognised error code.
     */
    private static final int LOGIN_SUCCESS = 1001;
    private static final int LOGIN_FAIL_1 = 1002;//用户没有注册
    private static final int LOGIN_FAIL_2 = 1003;
    private static final int LOGIN_FAIL_3 = 1;//登陆失败

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread; serverDaoRequestListener posts here so dialogs, preferences and screen
     * changes all happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String,Object> loginMap= (Map<String, Object>) msg.obj;
            switch (msg.what) {

                case LOGIN_SUCCESS:
                    if (loginMap== null) {
                        return;
                    }
                    // The whole reply map is written into the "userinfo" preferences, and
                    // userInfo.load() then reads it back into the shared user object.
                    PrefsHelper.edit2("userinfo", new EditorCallback(loginMap));
                    // login_flag is true only while load() runs and is reset straight afterwards;
                    // it is set true for good in the IM success callback.
                    PrefsHelper.put("other", "login_flag", true);

                    userInfo.load();
                    PrefsHelper.put("other", "login_flag", false);

                    Log.i("INFO", "登录Map: "+loginMap.toString());
                    Log.i("INFO", "user： "+userInfo.userId);
                    PrefsHelper.put("other","userid",userInfo.userId);

                    // The push alias and tags are set only when the user id passes the alias
                    // check. The tags are session, school id and sex, and the HashSet drops any
                    // duplicates among them.
                    if (AliasValidator.isValidAlias(userInfo.userId)) {

                        Set<String> tagSet = new HashSet<>();

                        tagSet.add(userInfo.session);
                        tagSet.add(userInfo.schoolId);
                        tagSet.add(userInfo.sex);


                        jPushHelper.setAliasAndTags(userInfo.userId, tagSet);

                    } else {
                        TagLogger.getInstance("JPush").info("别名不合法");
                    }
                    // Uses the token from the freshly loaded user record; the connect callback
                    // closes the dialog and, on success, leaves this screen.
                    connectRongIM(userInfo.token);
                    break;
                case LOGIN_FAIL_1:
                    // An unknown third-party account is registered under its platform id, while an
                    // unknown phone account only shows the server's message.
                    if (!"1".equals(loginType)) {
                        doRegister(phone);
                    } else {
                        loadingDialog.dismissDialog();
                        StringUtils.showMessage(String.valueOf(loginMap.get("ErrorMessage")));
                    }
                    break;
                case LOGIN_FAIL_2:
                    // After a successful automatic registration the same id is logged in again
                    // with an empty password; for phone logins nothing happens here.
                    if (!"1".equals(loginType)) {
                        doLogin(phone, "");
                    }
                    break;
                case LOGIN_FAIL_3:

                    loadingDialog.dismissDialog();
                    if (loginMap != null) {
                        StringUtils.showMessage(String.valueOf(loginMap.get("ErrorMessage")));
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     *  执行注册
     */
    void doRegister(String phoneNum) {
        // Registers a third-party account with the platform id as number, loginType as
        // regist_type, and an empty password, session id and code. It builds its own map and
        // leaves params untouched.
        KeyboardHelper.hideActivityKeyboard(this);

        Map<String,Object> params =new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "UserRegist");
        params.put("number", phoneNum);
        params.put("regist_type", loginType);
        params.put("password","");
        params.put("sessionid","");
        params.put("code", "");
        TagLogger.getInstance("INFO").info(params.toString());

        serverDao.ServerRequestCallback(params,this);
    }

    void showLoginForm() {
        // Until onLocation cancels it, this dialog cannot be closed with the search key or by
        // touching outside it.
        loadingDialog.showWithMessage("正在定位...");
        loadingDialog.disableSearchKey();
        loadingDialog.setTouchOutsideCancelable(false);
        locationHelper.setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                loadingDialog.cancelDialog();
                LoginActivity.this.location = location;
                // Besides keeping the fix for doLogin, the coordinates and city are copied into
                // the shared userInfo as strings.
                userInfo.latitude = location.getLatitude()+"";
                userInfo.longitude = location.getLongitude()+"";
                userInfo.city = location.getCity();
            }
        });
        locationHelper.start();
        leftBtn.setVisibility(View.VISIBLE);
        titleTv.setText("登录");
        // params is created only here, so no doLogin call can run before this line.
        params = new HashMap<>();

        // Prefills the last used phone number and places the cursor at its end.
        String savedAccount = (String) PrefsHelper.get("other", "phone", 0);
        phoneEdt.setText(savedAccount);
        phoneEdt.setSelection(savedAccount.length());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down outside the focused view hides the keyboard; the event is passed on to
        // normal dispatch in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (KeyboardHelper.isTouchOutside(currentFocus, ev)) {
                KeyboardHelper.hideViewKeyboard(currentFocus);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    void closeActivity() {
        finish();
    }

    void submitLogin() {
        String phoneNum = phoneEdt.getText().toString();
        String password = passwordEdt.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            StringUtils.showMessage("账号不能为空");
        } else if (StringUtils.isEmpty(password)) {
            StringUtils.showMessage("密码不能为空");
        } else {
            // Phone logins use type "1", which stops handler from registering an unknown account
            // automatically.
            loginType="1";
            loadingDialog.showWithMessage("登录中~");
            PrefsHelper.put("other", "phone", phoneNum);
            // The number is stored as both phone and userid before the request; a successful login
            // overwrites userid with the server's user id.
            PrefsHelper.put("other", "userid", phoneNum);
            PrefsHelper.put("other", "password", "");
            PrefsHelper.put("other", "login_type", loginType);

            doLogin(phoneNum, password);
        }
    }

    void openRegister() {
        // Started for a result so that fillSavedAccount can refill the form once registration
        // returns.
        RegisterActivity_.intent(this).startForResult(registerRequestCode);
    }

    void openForgotPassword() {
        ForgetPasswordActivity_.createIntentBuilder(this).start();
    }

    void loginWithQQ() {
        // Each third-party button stores its login type before authorization begins, so doLogin
        // and handler see the right type.
        loginType="2";
        PrefsHelper.put("other", "login_type", loginType);
        loginWithThirdParty(QQ.NAME);
    }

    void loginWithWechat() {
        loginType="3";
        PrefsHelper.put("other", "login_type", loginType);
        loginWithThirdParty(Wechat.NAME);
    }

    void loginWithWeibo() {
        loginType="4";
        PrefsHelper.put("other", "login_type", loginType);
        loginWithThirdParty(SinaWeibo.NAME); //新浪微博
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.stop();
        // Cancels queued or running background tasks tagged "login", the tag under which the
        // subclass runs doLogin.
        BackgroundExecutor.cancelAll("login", true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String judgeMethod, int status) {

        // map.toString() is called before the status is checked, so this callback relies on a
        // non-null map.
        TagLogger.getInstance(judgeMethod).info(map.toString());

        Message msg = handler.obtainMessage();
        // Status 1 or 2 marks a failed request whatever the method, and goes straight to the
        // generic error branch with the map that came back.
        if (status == 1 || status == 2) {
            msg.what = LOGIN_FAIL_3;
            msg.obj = map;
            handler.sendMessage(msg);
            return;
        }
        if ("UserLogin".equals(judgeMethod)) {

            // ErrorCode "0000" means success and "0001" an unknown account; any other code is
            // treated as a failure.
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = LOGIN_SUCCESS;

            } else if ("0001".equals(map.get("ErrorCode"))) {
                msg.what = LOGIN_FAIL_1;

            } else {
                msg.what = LOGIN_FAIL_3;

            }
        } else if ("UserRegist".equals(judgeMethod)) {

            if ("0000".equals(map.get("ErrorCode"))) {
                // A successful registration leads to LOGIN_FAIL_2, which makes handler log the
                // same account in again.
                msg.what = LOGIN_FAIL_2;
            }else {
                msg.what=LOGIN_FAIL_3;
            }
        }

        // For a judgeMethod other than these two, what stays 0, and handler's default branch
        // ignores it.
        msg.obj=map;
        handler.sendMessage(msg);

    }
}
