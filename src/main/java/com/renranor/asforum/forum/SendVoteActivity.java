/*
 * Form for starting a vote. The date-time popups store raw start and end strings, and the image
 * grid opens a multi-image picker. submit checks the text fields in order and, once all are
 * filled, shows the loading dialog and calls requestSendVote. That method encodes the pictures and
 * sends the SponsorVote request with the user, school and section. serverDaoRequestListener posts
 * the result to handler, which closes the dialog, toasts the server message and closes the screen
 * on success. Picture state is read from static fields of a_2, which outlive this activity and are
 * reset in onImagesSelected and onDestroy.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ShopImageAdapter;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.popup.DateTimePickerPopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DateUtils;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendVoteActivity extends Activity implements IServerDaoRequestListener{


    NoScrollGridView imageGrid;

    EditText titleEdit;

    EditText summaryEdit;


    TextView startTimeView;

    TextView endTimeView;

    EditText maxParticipantsEdit;

    EditText contentEdit;

    LinearLayout container;

    LoadingDialog loadingDialog;

    SelectedSchoolEntity school;

    UserInfoEntity userInfo;

    ServerDao serverDao;

    String sectionId;

    private ShopImageAdapter imageAdapter;
    private String startTime;
    private String endTime;
    private String title;
    private String summary;
    private String maxParticipants;
    private String content;
    /**
     * Both lists are rebuilt on every requestSendVote call, in matching order, so a retried submit
     * does not send pictures twice.
     */
    private ArrayList<String> base64Images;
    private ArrayList<String> imageFormats;

    /**
     * When the system says a rationale should be shown, asks through a dialog first and requests
     * only if the user taps OK; cancel drops the request. Otherwise requests at once with the
     * given code.
     */
    private void requestPermissionWithRationale(final String permission, String rational, final int requestCode) {
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            (new AlertDialog.Builder(this)).setTitle(R.string.mis_permission_dialog_title).setMessage(rational).setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SendVoteActivity.this, new String[]{permission}, requestCode);
                }
            }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    private void openImagePicker() {
        // 0 is PERMISSION_GRANTED, so on API 16 and above the picker opens only once read access
        // is held. Without it, the permission is requested with code 101 and this call opens
        // nothing.
        if(Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            this.requestPermissionWithRationale("android.permission.READ_EXTERNAL_STORAGE", this.getString(R.string.mis_permission_rationale), 101);
        } else {
            // Camera allowed, at most 5 pictures in multi mode, a_2.f passed as origin, and the
            // result comes back under request code 2.
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(5);
            selector.multi();
            selector.origin(a_2.f);
            selector.start(this, 2);
        }

    }

    /**
     * Only the cell whose position equals a_2.c.size() opens the picker; taps on other cells do
     * nothing here. The keyboard is hidden first so it does not cover the picker.
     */
    void setupImageGrid() {
        this.imageAdapter = new ShopImageAdapter(this);
        this.imageGrid.setAdapter(this.imageAdapter);
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the cell after the last picture opens the picker
                if(position == a_2.c.size()) {
                    Log.i("INFO", "position  " + position);
                    SendVoteActivity.this.hideKeyboard();
                    SendVoteActivity.this.openImagePicker();
                }
            }
        });
    }

    /**
     * -1 is RESULT_OK; any other result leaves the fields as they were. On success the fields are
     * reset and a_2.f is replaced by the picker's select_result list.
     */
    void onImagesSelected(int resultCode, Intent data) {
        if(resultCode == -1) {
            a_2.c.clear();
            a_2.f.clear();
            a_2.a = 0;
            a_2.f = data.getStringArrayListExtra("select_result");
            TagLogger.getInstance("").info(a_2.f.toString());
        }

    }

    /**
     * The popup returns yyyyMMddHHmmss. The raw value is kept in startTime for the request, and a
     * converted form is shown; pickEndTime does the same for the end time.
     */
    void pickStartTime() {
        (new DateTimePickerPopup(this, container, true, true)).setConfirmListener(new DateTimePickerPopup.ConfirmListener() {
            @Override
            public void onConfirm(String dateTime) {
                TagLogger.getInstance("").info(dateTime);
                SendVoteActivity.this.startTime = dateTime;
                SendVoteActivity.this.startTimeView.setText(DateUtils.convertFormat(dateTime, "yyyyMMddHHmmss", "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));
            }
        });
    }

    void pickEndTime() {
        (new DateTimePickerPopup(this, container, true, true)).setConfirmListener(new DateTimePickerPopup.ConfirmListener() {
            @Override
            public void onConfirm(String dateTime) {
                TagLogger.getInstance("").info(dateTime);
                SendVoteActivity.this.endTime = dateTime;
                SendVoteActivity.this.endTimeView.setText(DateUtils.convertFormat(dateTime, "yyyyMMddHHmmss", "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));
            }
        });
    }

    /**
     * Skipped when the window's soft input mode equals 2 (SOFT_INPUT_STATE_HIDDEN) or no view has
     * focus; flag 2 is HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
        if(this.getWindow().getAttributes().softInputMode != 2 && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == 0) {
            View v = this.getCurrentFocus();
            if(KeyboardHelper.isTouchOutside(v, ev)) {
                KeyboardHelper.hideViewKeyboard(v);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    void onBack() {
        this.finish();
    }

    /**
     * Fields are checked in form order and only the first empty one is reported, e.g. with both
     * times unset only the start-time toast appears. Pictures are not checked. The loading dialog
     * is shown only when every check passes, and handler closes it on the reply.
     */
    void submit() {
        this.title = this.titleEdit.getText().toString();
        this.summary = this.summaryEdit.getText().toString();
        this.maxParticipants = this.maxParticipantsEdit.getText().toString();
        this.content = this.contentEdit.getText().toString();
        if(StringUtils.isEmpty(this.title)) {
            StringUtils.showToast("请输入标题");
        } else if(StringUtils.isEmpty(this.summary)) {
            StringUtils.showToast("请输入简介");
        } else if(StringUtils.isEmpty(this.startTime)) {
            StringUtils.showToast("请选择开始时间");
        } else if(StringUtils.isEmpty(this.endTime)) {
            StringUtils.showToast("请选择结束时间");
        } else if(StringUtils.isEmpty(this.maxParticipants)) {
            StringUtils.showToast("请输入活动最大参加人数");
        } else if(StringUtils.isEmpty(this.content)) {
            StringUtils.showToast("请输入活动描述");
        } else {
            this.loadingDialog.showWithMessage("发起中~");
            this.requestSendVote();
        }
    }

    /**
     * Each Bitmap in a_2.c is JPEG-compressed at quality 60 and Base64-encoded, with one format
     * entry added per picture so the two lists stay the same length. Times go out in their raw
     * picker form and the other fields as typed.
     */
    void requestSendVote() {
        this.base64Images = new ArrayList();
        this.imageFormats = new ArrayList();

        for(int i = 0; i < a_2.c.size(); ++i) {
            Bitmap bitmap = a_2.c.get(i);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            // Base64.DEFAULT inserts line breaks in long output
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            this.base64Images.add(base64);
            this.imageFormats.add("png");
        }

        HashMap paramMap = new HashMap();
        paramMap.put("JUDGEMETHOD", "SponsorVote");
        paramMap.put("Userid", this.userInfo.userId);
        paramMap.put("Session", this.userInfo.session);
        paramMap.put("Username", this.userInfo.nickName);
        paramMap.put("School_id", this.school.schoolId);
        paramMap.put("Vote_title", this.title);
        paramMap.put("Section_id", this.sectionId);
        paramMap.put("Vote_subtitle", this.summary);
        paramMap.put("Vote_listpic", this.base64Images);
        paramMap.put("Vote_picformat", this.imageFormats);
        paramMap.put("Vote_content", this.content);
        paramMap.put("Vote_starttime", this.startTime);
        paramMap.put("Vote_endtime", this.endTime);
        paramMap.put("Vote_signuptotal", this.maxParticipants);
        // keep the session token out of the log
        HashMap logMap = new HashMap(paramMap);
        logMap.remove("Session");
        TagLogger.getInstance("INFO").info("" + logMap.toString());
        serverDao.ServerRequestCallback(paramMap,SendVoteActivity.this);
    }

    /**
     * Clears the static picture state so the next use of the screen starts empty, and cancels
     * tasks queued under "SponsorVote".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.c.clear();
        a_2.f.clear();
        a_2.a = 0;
        BackgroundExecutor.cancelAll("SponsorVote", true);
    }

    @Override
    protected void onRestart() {
        this.imageAdapter.refresh();
        super.onRestart();
    }

    /**
     * Built on the thread that constructs the activity, so posted results are handled there. Every
     * message closes the loading dialog. 1001 toasts the server message and closes the screen, 1
     * only toasts, and other codes do nothing more.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            Map<String,Object> temp = (Map<String, Object>) msg.obj;
            loadingDialog.cancelDialog();
            switch (msg.what) {
                case 1001:
                    if(temp != null){
                        StringUtils.showToast(String.valueOf(temp.get("ErrorMessage")));
                        finish();
                    }
                    break;
                case 1:
                    if(temp != null){
                        StringUtils.showToast(String.valueOf(temp.get("ErrorMessage")));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String TAG, int condition) {
        TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
        Message msg = handler.obtainMessage();
        if(condition == 1||condition==2){
            msg.what = 1;
            msg.obj = map;
            handler.sendMessage(msg);
        }
        else {
            if ("SponsorVote".equals(TAG)) {
                if("0000".equals(map.get("ErrorCode"))){
                    msg.what = 1001;
                }else{
                    msg.what = 1;
                }
            }
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }
}
