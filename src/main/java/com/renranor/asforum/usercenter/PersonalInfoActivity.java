/*
 * Shows and edits the signed-in user's profile: each resume asks the server for the profile and
 * fills the rows from the reply, and row taps let the user change the avatar, signature, nickname,
 * birthday, sex, WeChat ID, school, college and major. Every request goes through serverDao with
 * this activity as listener. serverDaoRequestListener turns the method name and ErrorCode into a
 * message code, and messageHandler acts on that code. For edits, the new* fields hold the
 * submitted value and pendingField records which edit is waiting, so the local user data changes
 * only after a success reply.
 */
package com.renranor.asforum.usercenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.renranor.asforum.R;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.jpush.AliasValidator;
import com.renranor.asforum.jpush.PushTagManager;
import com.renranor.asforum.popup.CascadePickerPopup;
import com.renranor.asforum.popup.EditPopupWindow;
import com.renranor.asforum.popup.SinglePickerPopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.SelectCampusActivity_;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.EditorCallback;
import com.zhl.library.util.StringUtils;
import com.zhl.library.wheel.OptionsWheelPicker.OnOptionsSelectListener;
import com.zhl.library.wheel.SingleWheelPicker.OnItemSelectListener;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All server replies come back through serverDaoRequestListener. The new* fields keep a submitted
 * value until the matching success reply is handled.
 */
public class PersonalInfoActivity extends BaseActivity implements IServerDaoRequestListener {
    /**
     * Supplies userId and session to every request. It is reloaded after a GetInfo success and
     * updated field by field after edit successes.
     */
    UserInfoEntity userInfo;
    ServerDao serverDao;
    LoadingDialog loadingHelper;

    /**
     * Read from preferences in initViews. "1" shows the account rows, and the value also decides
     * whose stored user name fills in an empty nickname.
     */
    String loginType;
    /**
     * Parallel lists for the cascade picker: years.get(i) pairs with months.get(i) and
     * days.get(i), and days.get(i).get(j) lists the days of month j+1 in that year.
     */
    private ArrayList<String> years;
    private ArrayList<ArrayList<String>> months;
    private ArrayList<ArrayList<ArrayList<String>>> days;
    private String newSign;
    private String newNickname;
    private String newBirthday;
    private String newSchoolName;
    private String newWechat;
    private String schoolId;
    private String newCollege;
    private String newMajor;
    /**
     * Set only by a GetCode success reply (case 1004) and null before that. It is sent with
     * EditInfo_2 and handed to the password screen.
     */
    private String sessionId;
    private final int permissionRequestCode = 1;
    PushTagManager pushHelper;
    FrameLayout contentView;
    ImageView avatarView;
    TextView levelView;
    TextView nameView;
    TextView signView;
    TextView nickNameView;
    TextView nickNameTextView;
    TextView birthdayView;
    TextView sexView;
    TextView wechatView;
    TextView schoolView;
    TextView collegeView;
    TextView majorView;
    TextView phoneView;
    TextView authStatusView;
    LinearLayout accountLayout;
    /**
     * Names the edit whose reply is awaited: "sign", "nickname", "birthday", "school", "college",
     * "major", "wchat", or a sex code "M", "F" or "X". Case 1002 reads it, and nothing resets it,
     * so it keeps its value until another edit sets it.
     */
    private String pendingField = null;

    private void setTextOrDefault(TextView v, String text){
        v.setText(StringUtils.isEmpty(text) ? "暂无" : text);
    }

    /**
     * If the user has declined before, the permission request is made only after OK in a rationale
     * dialog, and Cancel does nothing. Otherwise the request is made at once. The result arrives
     * under requestCode.
     */
    private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create();
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * From API 16, reading storage needs READ_EXTERNAL_STORAGE. Without it this call only asks for
     * the permission and opens no picker, so the user has to tap the avatar again after granting.
     */
    private void pickImages() {
        if (Build.VERSION.SDK_INT >= 16
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    101);
        } else {
            // Opens the selector in single-pick mode with the camera option, under request code 2.
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(9);
            selector.single();
            selector.origin(me.nereo.multi_image_selector.c.a_2.f);
            selector.start(this, 2);
        }
    }

    /**
     * Builds the birthday options from 1960 through the current year. If the current year is Y,
     * there are Y-1959 year entries, each with 12 months and a per-month day list. birthdayView
     * needs these lists, so this must run before that picker opens.
     */
    private void initBirthdayData() {
        /* 设置年 */
        this.years = new ArrayList<>();
        /* 设置月 */
        this.months = new ArrayList<>();
        /* 设置日 */
        this.days = new ArrayList<>();
        /* 开始生成年 */
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance gives the year in the device's default time zone and locale.
        Integer currYear = Integer.valueOf(calendar.get(Calendar.YEAR));
        // The upper bound currYear + 1 makes the current year the last entry.
        for (int i = 1960; i < currYear + 1; i++) {
            this.years.add(String.valueOf(i));
        }
        /* 开始生成月 */
        for (int i = 0; i < this.years.size(); i++) {
            ArrayList<String> mons = new ArrayList<>();
            for (int j = 1; j < 13; j++) {
                mons.add(String.valueOf(j));
            }
            this.months.add(mons);
        }
        /* 开始生成日 */
        for (int i = 0; i < this.years.size(); i++) {
            ArrayList<ArrayList<String>> yearsDay = new ArrayList<>();
            for (int j = 1; j < 13; j++) {
                ArrayList<String> days = new ArrayList<>();
                // Months 1, 3, 5, 7, 8, 10 and 12 fall to the outer else and get 31 days (k < 32).
                // Months 4, 6, 9 and 11 get 30 days. February gets 29 days in a leap year and 28
                // otherwise.
                if (j != 1 && j != 3 && j != 5 && j != 7 && j != 8 && j != 10 && j != 12) {
                    if (j != 4 && j != 6 && j != 9 && j != 11) {
                        // Leap year test: divisible by 4 but not by 100, or divisible by 400. 1964
                        // gives 1964 % 4 == 0 and 1964 % 100 == 64, so February has 29 days. 1961
                        // % 4 == 1, so it has 28.
                        if ((Integer.valueOf(this.years.get(i)) % 4 == 0 && Integer.valueOf(this.years.get(i)) % 100 != 0)
                                || (Integer.valueOf(this.years.get(i)) % 400 == 0)) {
                            for (int k = 1; k < 30; k++) {
                                days.add(String.valueOf(k));
                            }
                        } else {
                            for (int k = 1; k < 29; k++) {
                                days.add(String.valueOf(k));
                            }
                        }
                    } else {
                        for (int k = 1; k < 31; k++) {
                            days.add(String.valueOf(k));
                        }
                    }
                } else {
                    for (int k = 1; k < 32; k++) {
                        days.add(String.valueOf(k));
                    }
                }
                yearsDay.add(days);
            }
            this.days.add(yearsDay);
        }
    }

    /**
     * Acts only on RESULT_OK. The first selected path is decoded to a bitmap, compressed,
     * Base64-encoded and uploaded. An IOException returns before the loading dialog is shown, so
     * no request is sent.
     */
    void onPickImageResult(int re, Intent it){
        if (re == RESULT_OK) {
            me.nereo.multi_image_selector.c.a_2.c.clear();
            me.nereo.multi_image_selector.c.a_2.f.clear();
            me.nereo.multi_image_selector.c.a_2.a = 0;
            me.nereo.multi_image_selector.c.a_2.f = it.getStringArrayListExtra("select_result");
            Bitmap pic = null;
            try {
                pic = me.nereo.multi_image_selector.c.a_2.a(me.nereo.multi_image_selector.c.a_2.f.get(0));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 60 on Bitmap's 0–100 JPEG scale keeps the upload small. Base64.DEFAULT wraps
            // the output with line breaks.
            pic.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            String photobyte = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // The dialog is shown before the request so that the reply handler (case 1 or 1003)
            // can dismiss it.
            loadingHelper.showWithMessage("上传中...");
            uploadHeadpic(photobyte);
            Log.i("INFO", "photobyte: " + photobyte);
        }
    }

    /**
     * Sends an EditInfo_1 edit. Callers use type_flag "0" sign, "1" nickname, "2" birthday, "3"
     * sex, "4" school, "5" college and "6" major. school_id is sent every time and holds the last
     * school picked on this screen, or null. A success reply becomes message 1002 and a failure
     * becomes 1.
     */
    void saveInfo(String type, String content){
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "EditInfo_1");
        params.put("userid", userInfo.userId);
        params.put("session", userInfo.session);
        params.put("type_flag", type);
        params.put("content", content);
        params.put("school_id", schoolId);
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Sends an EditInfo_2 edit carrying the old and new value. sessionid is whatever case 1004
     * stored, or null if no GetCode reply arrived. Replies map to 1002 or 1, the same as saveInfo.
     */
    void saveInfoWithCode(String type, String oldcontent, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "EditInfo_2");
        params.put("userid", userInfo.userId);
        params.put("session", userInfo.session);
        params.put("type_flag", type);
        params.put("oldcontent", oldcontent);
        params.put("newcontent", content);
        params.put("sessionid", sessionId);
        params.put("code", "123456");
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Reads the NAME and ID extras. schoolId is assigned before saveInfo so that the request's
     * school_id carries the new school. newSchoolName waits for case 1002 to update the row and
     * the user data.
     */
    void onSchoolResult(int re, Intent it) {
        if (re == RESULT_OK) {
            newSchoolName = it.getStringExtra("NAME");
            schoolId = it.getStringExtra("ID");
            loadingHelper.showWithMessage("修改中...");
            saveInfo("4", newSchoolName);
        }
    }

    /**
     * Sends the Base64 image as pic. A success reply becomes message 1003 and a failure becomes 1.
     */
    void uploadHeadpic(String s) {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "UploadHeadpic");
        params.put("userid", userInfo.userId);
        params.put("session", userInfo.session);
        params.put("pic", s);
        params.put("pic_suffix", "png");
        serverDao.ServerRequestCallback(params, this);
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * Reads login_type from the "other" preferences. Only "1" shows accountLayout; any other value
     * hides it. The birthday lists are built here as well.
     */
    void initViews() {
        Log.i("INFO", "userinfo: " + userInfo.toString());
        inflater = getLayoutInflater();
        setMainView(contentView);
        loginType = (String) PrefsHelper.get("other", "login_type", 0);
        if("1".equals(loginType)){
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
        }
        initBirthdayData();
    }

    /**
     * Requests the profile. A success reply becomes 1001, which fills every row. A failure becomes
     * 2, which shows the error view.
     */
    void fetchInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "GetInfo");
        params.put("userid", userInfo.userId);
        params.put("session", userInfo.session);
        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Closes any open keyboard before the image selector or permission dialog appears.
     */
    void avatarView() {
        hideKeyboard();
        pickImages();
    }

    /**
     * Skips the work when the window's soft input mode is STATE_HIDDEN or nothing has focus,
     * because hiding needs the focused view's window token. HIDE_NOT_ALWAYS leaves a keyboard that
     * was forced open.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    void backBtnView() {
        finish();
    }

    /**
     * 修改个性签名
     */
    void signView() {
        // Set when the popup opens, so it stays "sign" even if the user cancels.
        pendingField = "sign";
        EditPopupWindow ep = new EditPopupWindow(this, contentView, "个性签名", signView.getText().toString());
        ep.setOnConfirmListener(new EditPopupWindow.OnConfirmListener() {
            @Override
            public void onConfirm(String content, boolean ischange) {
                // The popup reports ischange, so unchanged text sends no request. The row keeps
                // its old text until case 1002 writes newSign.
                if (ischange) {
                    newSign = content;
                    loadingHelper.showWithMessage("修改中...");
                    saveInfo("0", content);
                }
            }
        });
    }

    /**
     * 修改昵称
     */
    void nickename() {
        EditPopupWindow ep = new EditPopupWindow(this, contentView, "修改昵称", nickNameTextView.getText().toString());
        ep.setOnConfirmListener(new EditPopupWindow.OnConfirmListener() {
            @Override
            public void onConfirm(String content, boolean ischange) {
                Log.i("INFO", "ischange:  " + ischange);
                if (ischange) {
                    // Unlike the signature, pendingField is set only when a changed nickname is
                    // confirmed.
                    pendingField = "nickname";
                    newNickname = content;
                    loadingHelper.showWithMessage("修改中...");
                    saveInfo("1", content);
                }
            }
        });
    }

    /**
     * 修改生日
     */
    void birthdayView() {
        // The picker starts on the first entries of each list, which is 1960-1-1.
        CascadePickerPopup picker = new CascadePickerPopup(this, years, months, days, "请选择日期");
        picker.setSelection(years.get(0), months.get(0).get(0), days.get(0).get(0).get(0));
        picker.setOnSelectListener(new OnOptionsSelectListener() {
            @Override
            public void onSelect(String year, String month, String day, int yearIndex, int monthIndex, int dayIndex) {
                pendingField = "birthday";
                // Parts are joined without zero padding, so picking 1990, 3, 7 sends "1990-3-7".
                newBirthday = year + "-" + month + "-" + day;
                saveInfo("2", newBirthday);
            }
        });
        picker.show();
    }

    /**
     * 选择性别
     */
    void sexView() {
        // Display labels map to server codes "M", "F" and "X". Case 1002 passes the stored code to
        // setSex and rebuilds the push tags.
        String[] values = new String[]{"男", "女", "保密"};
        SinglePickerPopup picker = new SinglePickerPopup(this, values, "请选择性别");
        picker.setSelection(0);
        picker.setOnSelectListener(new OnItemSelectListener() {
            @Override
            public void onSelect(String s, int i) {
                if (s.equals("男")) {
                    saveInfo("3", "M");
                    pendingField = "M";
                } else if (s.equals("女")) {
                    saveInfo("3", "F");
                    pendingField = "F";
                } else {
                    saveInfo("3", "X");
                    pendingField = "X";
                }
                // The row shows the chosen label right away, before the server replies.
                sexView.setText(s);
            }
        });
        picker.show();
    }

    void phoneNumView(){
        ChangePhoneActivity_.intent(this).start();
    }

    /**
     * 修改微信号
     */
    void wechatView() {
        EditPopupWindow editor = new EditPopupWindow(this, contentView, "修改微信号", wechatView.getText().toString());
        editor.setOnConfirmListener(new EditPopupWindow.OnConfirmListener() {
            @Override
            public void onConfirm(String ss, boolean ischange) {
                if (ischange) {
                    loadingHelper.showWithMessage("修改中...");
                    newWechat = ss;
                    pendingField = "wchat";
                    // keep the previous value for the "oldcontent" parameter
                    String oldWechat = wechatView.getText().toString();
                    // The row shows the new ID before the reply; userInfo is updated only in case
                    // 1002.
                    wechatView.setText(newWechat);
                    // Goes through EditInfo_2 with type_flag "3" and both the old and new value.
                    saveInfoWithCode("3", oldWechat, newWechat);
                }
            }
        });
    }

    void schoolView() {
        // Set before the campus screen opens, so the school branch of case 1002 runs once
        // onSchoolResult submits the choice.
        pendingField = "school";
        SelectCampusActivity_.createIntentBuilder(this)
                .withType("2")
                .startForResult(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels background tasks with these ids, interrupting any that are running, so they
        // don't finish after the activity is gone.
        BackgroundExecutor.cancelAll("changeinfoone", true);
        BackgroundExecutor.cancelAll("changeinfotwo", true);
        BackgroundExecutor.cancelAll("uploadpic", true);
        BackgroundExecutor.cancelAll("getsessionid", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows progress and fetches the profile again, so changes made on the phone,
        // password or real-name screens appear when the user returns.
        showProgress();
        fetchInfo();
    }

    /**
     * pendingField is set when the popup opens. On confirm the row shows the new text before the
     * reply, and case 1002 stores it in userInfo and in the "college" preference.
     */
    void collageView() {
        pendingField = "college";
        EditPopupWindow ep = new EditPopupWindow(this, contentView, "修改院系", collegeView.getText().toString());
        ep.setOnConfirmListener(new EditPopupWindow.OnConfirmListener() {
            @Override
            public void onConfirm(String content, boolean ischange) {
                if (ischange) {
                    collegeView.setText(content);
                    newCollege = content;
                    loadingHelper.showWithMessage("修改中...");
                    saveInfo("5", content);
                }
            }
        });
    }

    /**
     * Works like collageView but sends type_flag "6". Case 1002 stores the value through setMajor.
     */
    void majorView() {
        pendingField = "major";
        EditPopupWindow ep = new EditPopupWindow(this, contentView, "修改专业", majorView.getText().toString());
        ep.setOnConfirmListener(new EditPopupWindow.OnConfirmListener() {
            @Override
            public void onConfirm(String content, boolean ischange) {
                if (ischange) {
                    majorView.setText(content);
                    newMajor = content;
                    loadingHelper.showWithMessage("修改中...");
                    saveInfo("6", content);
                }
            }
        });
    }

    void modifyPwdLayout(){
        // Passes sessionId, which is null unless a GetCode reply has arrived.
        ChangePwdActivity_.intentBuilder(this)
                .withSessionId(sessionId)
                .start();
    }



    void authStatusView() {
        // Only checkFlag "Z" (not verified) or "N" (rejected) opens the real-name screen. "Y" and
        // pending states ignore the tap.
        if("Z".equals(userInfo.checkFlag) || "N".equals(userInfo.checkFlag)){
            RealnameCheckActivity_.intentBuilder(this).start();
        }
    }

    /**
     * Built with no Looper, so the handler runs on the thread that created the activity, the main
     * thread. That lets server replies touch views. Codes: 1 error toast, 2 profile load failure,
     * 1001 profile, 1002 edit success, 1003 avatar upload, 1004 session id.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            Map<String, Object> mapObj = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1:
                    loadingHelper.dismissDialog();
                    if (mapObj != null) {
                        // String.valueOf turns a missing ErrorMessage into the text "null".
                        String str = String.valueOf(mapObj.get("ErrorMessage"));
                        StringUtils.showToast(str);
                    }
                    break;
                case 2:
                    /* 登录信息接口请求失败 */
                    loadingHelper.dismissDialog();
                    if (mapObj != null) {
                        String str = String.valueOf(mapObj.get("ErrorMessage"));
                        // Unlike case 1, a failed profile load replaces the content with the error
                        // view.
                        showError(str);
                    }
                    break;
                case 1001:
                    /* 登录信息接口请求成功 */
                    showContent();
                    Log.i("INFO", "mapObj  " + mapObj.toString());
                    if (mapObj != null) {
                        // 存储用户信息
                        PrefsHelper.edit2("userinfo", new EditorCallback(mapObj));
                        /* 初始化用户数据 */
                        userInfo.load();
                        ImageLoader.getInstance(PersonalInfoActivity.this).load(
                                "" + mapObj.get("url") + mapObj.get("headpicture"), avatarView);
                        levelView.setText("" + mapObj.get("level"));
                        setTextOrDefault(signView, "" + mapObj.get("sign"));
                        setTextOrDefault(nameView, "" + mapObj.get("name"));
                        String str = String.valueOf(mapObj.get("nick_name"));
                        // An empty nickname falls back by login type. "1" shows 暂无, while "2", "3"
                        // and "4" use the user name stored by ShareSDK for QQ, Wechat and
                        // SinaWeibo. Any other login type leaves both nickname rows unchanged.
                        if("1".equals(loginType)){
                            nickNameView.setText((StringUtils.isEmpty(str) ? "暂无" : str));
                            nickNameTextView.setText(StringUtils.isEmpty(str) ? "暂无" : str);
                        } else if("2".equals(loginType)){
                            nickNameView.setText((StringUtils.isEmpty(str) ? ShareSDK.getPlatform(QQ.NAME).getDb().getUserName() : str));
                            nickNameTextView.setText(StringUtils.isEmpty(str) ? ShareSDK.getPlatform(QQ.NAME).getDb().getUserName() : str);
                        } else if("3".equals(loginType)){
                            nickNameView.setText((StringUtils.isEmpty(str) ? ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName() : str));
                            nickNameTextView.setText(StringUtils.isEmpty(str) ? ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName() : str);
                        } else if("4".equals(loginType)){
                            nickNameView.setText((StringUtils.isEmpty(str) ? ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getUserName() : str));
                            nickNameTextView.setText(StringUtils.isEmpty(str) ? ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getUserName() : str);
                        }
                        setTextOrDefault(birthdayView,"" + mapObj.get("birthday"));
                        // Only "M" and "F" get their own label. Any other value, including a
                        // missing sex, shows 保密.
                        if ("M".equals("" + mapObj.get("sex"))) {
                            sexView.setText("男");
                        } else if ("F".equals("" + mapObj.get("sex"))){
                            sexView.setText("女");
                        } else {
                            sexView.setText("保密");
                        }
                        setTextOrDefault(wechatView,"" + mapObj.get("wchat"));
                        setTextOrDefault(phoneView,"" + mapObj.get("phone"));
                        setTextOrDefault(schoolView,"" + mapObj.get("school_name"));
                        setTextOrDefault(collegeView,"" + mapObj.get("college"));
                        setTextOrDefault(majorView,"" + mapObj.get("major"));
                        userInfo.checkFlag = "" + mapObj.get("checkflag");
                        userInfo.setCheckFlag(String.valueOf(mapObj.get("checkflag")));
                        // "Z" shows not verified, "N" rejected and "Y" passed. Any other value,
                        // including a missing flag (which arrives as "null"), shows pending
                        // review.
                        if("Z".equals(userInfo.checkFlag)){
                            authStatusView.setText("未认证");
                        } else if("N".equals(userInfo.checkFlag)){
                            authStatusView.setText("不通过");
                        }else if("Y".equals(userInfo.checkFlag)){
                            authStatusView.setText("通过");
                        }else{
                            authStatusView.setText("待审核");
                        }

                    }
                    break;
                case 1002:
                    /* 个人信息修改 */
                    loadingHelper.dismissDialog();
                    String newStr = (String) mapObj.get("ErrorMessage");
                    StringUtils.showToast(newStr);
                    // With no braces, this if covers the whole else-if chain, so an empty
                    // pendingField skips every local update after the toast.
                    if (!StringUtils.isEmpty(pendingField))
                        if (pendingField.equals("nickname")) {
                            userInfo.setNickName(newNickname);
                            nickNameView.setText(newNickname);
                            nickNameTextView.setText(newNickname);
                        } else if(pendingField.equals("sign")) {
                            userInfo.setSign(newSign);
                            signView.setText(newSign);
                        } else if(pendingField.equals("school")) {
                            userInfo.setSchoolName(newSchoolName);
                            userInfo.setSchoolId(schoolId);
                            // A school change rebuilds the push tags from session, schoolId and
                            // sex under the user id as alias. An invalid alias is only logged.
                            if (AliasValidator.isValidAlias(userInfo.userId)) {
                                Set<String> set = new HashSet<>();
                                set.add(userInfo.session);
                                set.add(userInfo.schoolId);
                                set.add(userInfo.sex);
                                pushHelper.setAliasAndTags(userInfo.userId, set);
                            } else {
                                TagLogger.getInstance("JPush").info("别名不合法");
                            }
                            schoolView.setText(newSchoolName);
                        } else if(pendingField.equals("college")) {
                            // The college is stored both on userInfo and under the "college" key
                            // of the userinfo preferences.
                            userInfo.college = newCollege;
                            PrefsHelper.put("userinfo", "college", newCollege);
                        }else if(pendingField.equals("major")) {
                            userInfo.setMajor(newMajor);
                        }else if(pendingField.equals("M")) {
                            userInfo.setSex(pendingField);
                            if (AliasValidator.isValidAlias(userInfo.userId)) {
                                Set<String> set = new HashSet<>();
                                set.add(userInfo.session);
                                set.add(userInfo.schoolId);
                                set.add(userInfo.sex);
                                pushHelper.setAliasAndTags(userInfo.userId, set);
                            } else {
                                TagLogger.getInstance("JPush").info("别名不合法");
                            }
                        }else if(pendingField.equals("F")) {
                            userInfo.setSex(pendingField);
                            if (AliasValidator.isValidAlias(userInfo.userId)) {
                                Set<String> set = new HashSet<>();
                                set.add(userInfo.session);
                                set.add(userInfo.schoolId);
                                set.add(userInfo.sex);
                                pushHelper.setAliasAndTags(userInfo.userId, set);
                            } else {
                                TagLogger.getInstance("JPush").info("别名不合法");
                            }
                        }else if(pendingField.equals("X")) {
                            userInfo.setSex(pendingField);
                            if (AliasValidator.isValidAlias(userInfo.userId)) {
                                Set<String> set = new HashSet<>();
                                set.add(userInfo.session);
                                set.add(userInfo.schoolId);
                                set.add(userInfo.sex);
                                pushHelper.setAliasAndTags(userInfo.userId, set);
                            } else {
                                TagLogger.getInstance("JPush").info("别名不合法");
                            }
                        }else if(pendingField.equals("birthday")) {
                            userInfo.setBirthday(newBirthday);
                            birthdayView.setText(newBirthday);
                        } else if(pendingField.equals("wchat")) {
                            userInfo.setWechat(newWechat);
                        }
                    break;
                case 1003:
                    /* 上传头像 */
                    loadingHelper.dismissDialog();
                    Log.i("INFO", "mapObj: " + mapObj.toString());
                    String st = (String) mapObj.get("ErrorMessage");
                    StringUtils.showToast(st);
                    // Keeps the server's head_pic value, while the view is redrawn from the
                    // selector's first path rather than from the server.
                    userInfo.setHeadPicture("" + mapObj.get("head_pic"));
                    // Glide.clear stops any pending load into avatarView so an older image cannot
                    // overwrite the one loaded next.
                    Glide.clear(avatarView);
                    ImageLoader.getInstance(PersonalInfoActivity.this).load(
                            me.nereo.multi_image_selector.c.a_2.f.get(0), avatarView);
                    break;
                case 1004:
                    /* 获取验证码 */
                    loadingHelper.dismissDialog();
                    // Stores the session id used later by saveInfoWithCode and modifyPwdLayout.
                    sessionId = (String) mapObj.get("sessionid");
                    Log.i("INFO", "sessionId received");
                    break;
            }
        }
    };

    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String method, int action) {
        // obtainMessage starts with what = 0. A method not listed below keeps that value, which
        // matches no case in messageHandler, so the reply is dropped.
        Message msg = messageHandler.obtainMessage();
        // Action 1 or 2 sends the map straight to case 1 as an error toast, without looking at the
        // method or ErrorCode.
        if (action == 1
                || action == 2) {
            msg.what = 1;
            msg.obj = map;
            messageHandler.sendMessage(msg);
            return;
        }
        if ("GetInfo".equals(method)) {
            // ErrorCode must be the string "0000". Any other value, or a non-String object, counts
            // as a failure.
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 2;
            }
        }
        if ("EditInfo_1".equals(method)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = 1002;
            } else {
                msg.what = 1;
            }
        }
        if ("EditInfo_2".equals(method)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = 1002;
            } else {
                msg.what = 1;
            }
        }
        if ("UploadHeadpic".equals(method)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = 1003;
            } else {
                msg.what = 1;
            }
        }
        if ("GetCode".equals(method)) {
            if ("0000".equals(map.get("ErrorCode"))) {
                msg.what = 1004;
            } else {
                msg.what = 1;
            }
        }
        msg.obj = map;
        // Posting to messageHandler moves all view updates onto the handler's thread, whichever
        // thread serverDao calls back on.
        messageHandler.sendMessage(msg);
    }

}
