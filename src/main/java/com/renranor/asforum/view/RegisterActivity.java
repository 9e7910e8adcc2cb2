/*
 * Registers a new phone account in two server steps. sendCode requests an SMS code with a GetCode
 * request and starts a 60-second resend countdown, and submitRegister validates the form and sends
 * a UserRegist request. Replies go through serverDaoRequestListener to handler; a successful
 * GetCode stores the returned session id, which registerUser sends along with the typed code. On
 * success the activity finishes with RESULT_OK, leaving the phone and password saved under "other"
 * for the login screen. showRegisterForm must run first, because it creates the countdown timer.
 */
package com.renranor.asforum.view;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.RandomCodeHelper;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements IServerDaoRequestListener{

    View leftBtn;
    TextView titleTv;
    EditText phoneEdt;
    EditText codeEdt;
    EditText passwordEdt;
    EditText confirmPasswordEdt;
    Button sendCodeBtn;

    UserInfoEntity userInfo;

    /**
     * Set true at the end of showRegisterForm.
     */
    protected boolean registerReady;

    private String verifyCode;
    private CodeCountDownTimer countDownTimer;
    private String phone;
    /**
     * Stays null until a GetCode reply succeeds; registerUser sends whatever value it holds at
     * that point.
     */
    private String sessionId=null;

    private static final int REGISTER_ERROR = 1;//注册失败
    /**
     * Shares the value 1 with REGISTER_ERROR, so a failed code request is handled by the
     * REGISTER_ERROR branch and shows the server's message.
     */
    private static final int GETCODE_ERROR = 1;//获取验证码失败
    private static final int REGISTER_SUCCESS =1001;//注册成功
    private static final int GETCODE_SUCCESS =1002;//成功获取验证码

    ServerDao serverDao;
    LoadingDialog loadingDialog;


    /**
     * Created during activity construction, so it runs on the main thread;
     * serverDaoRequestListener posts here, and all view and dialog work happens on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String,String> registerMap= (Map<String, String>) msg.obj;
            switch (msg.what) {

                case REGISTER_ERROR:
                    // Showing the message and closing the dialog both depend on the reply map
                    // being present.
                    if (registerMap!= null) {
                        String error = registerMap.get("ErrorMessage");
                        StringUtils.showMessage(App.instance,error);
                        loadingDialog.dismissDialog();
                    }

                    break;
                case REGISTER_SUCCESS:
                    if (registerMap != null) {
                        StringUtils.showMessage("注册成功！");
                        loadingDialog.dismissDialog();
                        // RESULT_OK tells the login screen to refill its form from the saved phone
                        // and password.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

                case GETCODE_SUCCESS:


                    if(registerMap != null)
                    {
                        // Kept for the later UserRegist request.
                        sessionId=registerMap.get("sessionid");
                        Log.i("INFO", "注册 sessionid： "+ sessionId);
                    }
                    break;
            default:
                break;
            }

        }
    };
    void registerUser(String phoneNum, String password) {
        KeyboardHelper.hideActivityKeyboard(this);

        Map<String,Object> params =new HashMap<String, Object>();

        params.put("JUDGEMETHOD", "UserRegist");
        params.put("number", phoneNum);
        // regist_type "1" is the phone-and-password type, the same value the login screen uses for
        // its login type.
        params.put("regist_type", "1");
        params.put("password",password);
        // At this point verifyCode holds the code the user typed, assigned in submitRegister.
        params.put("sessionid",sessionId);
        params.put("code", verifyCode);
        // the password is masked in the log output
        Map<String,Object> logParams =new HashMap<String, Object>(params);
        logParams.put("password", "***");
        TagLogger.getInstance("INFO").info(logParams.toString());
        Log.i("INFO", "注册map: "+logParams.toString());
        serverDao.ServerRequestCallback(params,this);
    }


    void requestSmsCode(String phoneNum) {

        Map<String,Object> params =new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "GetCode");
        params.put("phone", phoneNum);
        TagLogger.getInstance("INFO").info(params.toString());

        serverDao.ServerRequestCallback(params,this);
    }

    @Override
    protected void onRefresh() {

    }


    void showRegisterForm() {
        leftBtn.setVisibility(View.VISIBLE);
        titleTv.setText("注册");
        // Runs for 60000 ms with a tick every 1000 ms. The timer is created only here, so sendCode
        // needs this method to have run first.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        String savedAccount = (String) PrefsHelper.get("other", "phone", 0);
        phoneEdt.setText(savedAccount);
        phoneEdt.setSelection(savedAccount.length());
        registerReady = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (KeyboardHelper.isTouchOutside(currentFocus, ev)) {
                KeyboardHelper.hideViewKeyboard(currentFocus);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    void sendCode() {
        String phoneNum = phoneEdt.getText().toString();
        phone = phoneNum;
        if (StringUtils.isEmpty(phoneNum) || !StringUtils.isValidPhone(phoneNum)) {
            StringUtils.showMessage("请输入有效手机号码！");
        } else {
            // The button is disabled at once, so repeated taps before the first tick cannot send a
            // second request.
            sendCodeBtn.setClickable(false);
            // Whatever is generated here is only logged; submitRegister replaces verifyCode with
            // the user's input before it is sent.
            verifyCode = RandomCodeHelper.getInstance().generate(4);

            countDownTimer.start();
            TagLogger.getInstance("code").info(verifyCode);
            requestSmsCode(phone);
        }
    }

    void submitRegister() {
        String phoneNum = phoneEdt.getText().toString();
        verifyCode = codeEdt.getText().toString();
        String password = passwordEdt.getText().toString();
        String confirmPwd = confirmPasswordEdt.getText().toString();
        // The checks run in order and only the first failure is shown: phone, then code, then
        // password, then the matching confirmation.
        if (StringUtils.isEmpty(phoneNum) || !StringUtils.isValidPhone(phoneNum)) {
            StringUtils.showMessage("请输入有效手机号码！");
        } else if (StringUtils.isEmpty(verifyCode)) {
            StringUtils.showMessage("请输入验证码！");
        } else if (StringUtils.isEmpty(password)) {
            StringUtils.showMessage("请输入密码！");
        } else if (!password.equals(confirmPwd)) {
            StringUtils.showMessage("密码不一致请重新输入");
        } else {
            // Saved before the request so that LoginActivity can refill its form after RESULT_OK;
            // the values stay even if registration fails.
            PrefsHelper.put("other", "phone", phoneNum);
            PrefsHelper.put("other", "password", password);
            loadingDialog.showWithMessage("注册中...");
            registerUser(phoneNum, password);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundExecutor.cancelAll("register", true);
        // Besides the background tasks, the timer is cancelled so that no tick touches the views
        // after destroy.
        BackgroundExecutor.cancelAll("SendYanCode", true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled, relabelled and turned yellow
            // again.
            sendCodeBtn.setText("验证");
            sendCodeBtn.setClickable(true);
            sendCodeBtn.setBackgroundResource(R.drawable.bg_yellow_r3);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            sendCodeBtn.setBackgroundResource(R.drawable.bg_gray_r3);
            sendCodeBtn.setClickable(false);
            // Shows the whole seconds left, rounded down: 45500 ms gives 45.
            sendCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String judgeMethod, int status) {
        TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
        Message msg = handler.obtainMessage();
        // Status 1 or 2 marks a failed request for either method.
        if(status == 1 || status == 2)																																	{
            msg.what = REGISTER_ERROR;		//请求失败!
            msg.obj = map;
            handler.sendMessage(msg);
            return;
        }
        // For both methods ErrorCode "0000" is success; a reply for any other judgeMethod sends no
        // message.
        if("UserRegist".equals(judgeMethod)) {
            if("0000".equals(map.get("ErrorCode"))) {
                msg.what = REGISTER_SUCCESS;		//请求成功!
                msg.obj = map;
                handler.sendMessage(msg);

            }else{
                msg.what = REGISTER_ERROR;		//请求失败!
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }else if("GetCode".equals(judgeMethod)) {
            if("0000".equals(map.get("ErrorCode"))) {
                msg.what = GETCODE_SUCCESS;		//请求成功!
                msg.obj = map;
                handler.sendMessage(msg);

            }else{
                msg.what = GETCODE_ERROR;		//请求失败!
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }
    }


}
