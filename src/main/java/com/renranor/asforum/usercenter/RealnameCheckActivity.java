/*
 * Collects a real name, an ID number and photos of both sides of an ID card, then sends them to
 * the server as one UploadIDCard request. Picked photos arrive through onPhotoPicked, where they
 * are JPEG-compressed and kept as Base64 text in frontPhoto or backPhoto, depending on side.
 * submit checks that all four values are present before calling uploadIdCard. The server's answer
 * comes back through serverDaoRequestListener, which posts a message to handler so that the dialog
 * and toasts run on the activity's creating thread. RealnameCheckActivity_ supplies the views, the
 * services and the background dispatch of uploadIdCard.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

public class RealnameCheckActivity extends Activity implements IServerDaoRequestListener {
    EditText nameEdit;
    EditText idNumberEdit;
    ImageView frontImageView;
    ImageView backImageView;
    ServerDao serverDao;
    LoadingDialog loadingDialog;
    UserInfoEntity userInfo;
    private String name;
    private String idNumber;
    private String frontPhoto;
    private String backPhoto;
    /**
     * Selects which slot the next pick fills. It is null until selectFrontPhoto or selectBackPhoto
     * runs, and any value other than "front" fills the back slot.
     */
    private String side = null;
    /**
     * Bound to the thread that constructs the activity, so handleMessage runs there even when the
     * server callback arrives on a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Map<String, Object> map = (Map<String, Object>) msg.obj;

            // A what of 1 reports a failure and keeps the screen open. A what of 1001 shows the
            // message and closes the screen, but only when a result map came with it. Other what
            // values are ignored.
            switch (msg.what) {
                case 1:
                    loadingDialog.dismissDialog();
                    if (map != null)
                        StringUtils.showToast(map.get("ErrorMessage") + "");

                    break;
                case 1001:
                    loadingDialog.dismissDialog();
                    if (map != null) {
                        StringUtils.showToast(map.get("ErrorMessage") + "");
                        RealnameCheckActivity.this.finish();
                    }
                    break;
            }
        }
    };

    /**
     * When the system says a rationale should be shown, the request waits until the user confirms
     * the dialog, and cancelling it sends no request. Otherwise the permission is requested
     * directly.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RealnameCheckActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    private void pickPhotos() {
        // Below Jelly Bean no runtime check is made. Without read permission, this call only sends
        // the permission request (code 101) and does not open the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(9);
            selector.single();
            selector.origin(a_2.f);
            // RealnameCheckActivity_.onActivityResult routes request code 2 to onPhotoPicked.
            selector.start(this, 2);
        }
    }

    void afterViews() {

    }

    void onPhotoPicked(int resultCode, Intent data) {

        Bitmap bitmap = null;
        // A cancelled or failed pick leaves both stored photos and both image views as they were.
        if (resultCode == Activity.RESULT_OK) {
            a_2.c.clear();
            a_2.f.clear();
            a_2.a = 0;
            a_2.f = data.getStringArrayListExtra("select_result");

            try {
                bitmap = a_2.a(a_2.f.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If no bitmap results for the first selected path, including after a printed
            // IOException, nothing is stored.
            if (bitmap == null) {
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
// 把bitmap以60%质量压缩到ByteArrayOutputStream中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
// 转换为字节数组
            byte[] byteArray = baos.toByteArray();
// 转换为Base64字符串
            String photoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // A front pick stores the Base64 text and shows the chosen file in frontImageView;
            // every other side value fills the back slot.
            if (side.equals("front")) {
                frontPhoto = photoBase64;
                ImageLoader.getInstance(this).load(a_2.f.get(0), frontImageView);
            } else {
                backPhoto = photoBase64;
                ImageLoader.getInstance(this).load(a_2.f.get(0), backImageView);
            }
            Log.i("INFO", "photobyte: " + photoBase64.length());
        }
    }

    void goBack() {
        finish();
    }

    void selectFrontPhoto() {
        hideKeyboard();
        pickPhotos();
        // Setting side after starting the picker still works, because the pick is handled only
        // later, when onActivityResult arrives.
        side = "front";

    }

    void selectBackPhoto() {
        hideKeyboard();
        pickPhotos();
        side = "fan";

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when the window's soft-input state is not already hidden and
        // some view holds focus, since the window token comes from that view.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in the order name, ID number, front photo, back photo, and only the first missing
     * value is reported. A value counts as missing when StringUtils.isEmpty says so.
     */
    void submit() {
        name = nameEdit.getText().toString();
        idNumber = idNumberEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            StringUtils.showToast("请输入姓名");
        } else if (StringUtils.isEmpty(idNumber)) {
            StringUtils.showToast("请输入身份证号");
        } else if (StringUtils.isEmpty(frontPhoto)) {
            StringUtils.showToast("请上传证件正面照");
        } else if (StringUtils.isEmpty(backPhoto)) {
            StringUtils.showToast("请上传证件反面照");
        } else {
            // The dialog stays up until the handler dismisses it when a server reply arrives.
            loadingDialog.showWithMessage("提交中...");
            uploadIdCard();
        }
    }

    void uploadIdCard() {

//		JUDGEMETHOD=UploadIDCard
//		userid 用户id
//		 session 用户会话标记
//		real_name 真实姓名
//		 idcard_no 身份证号
//		 idcard_pic_up 证件正面照片
//		 idcard_suffix_up 证件正面照片后缀
//		 idcard_pic_back 证件背面照片
//		 idcard_suffix_back 证件背面照片后缀
        Map<String, Object> parameterset = new HashMap<String, Object>();
        parameterset.put("JUDGEMETHOD", "UploadIDCard");
        parameterset.put("userid", userInfo.userId);
        parameterset.put("session", userInfo.session);
        parameterset.put("real_name", name);
        parameterset.put("idcard_no", idNumber);
        parameterset.put("idcard_pic_up", frontPhoto);
        parameterset.put("idcard_suffix_up", "png");
        parameterset.put("idcard_pic_back", backPhoto);
        parameterset.put("idcard_suffix_back", "png");

        // Passing this as the listener routes the reply to serverDaoRequestListener.
        serverDao.ServerRequestCallback(parameterset, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The id "uploadIdcard" matches the task id used in RealnameCheckActivity_.uploadIdCard,
        // and true allows a running upload to be interrupted.
        BackgroundExecutor.cancelAll("uploadIdcard", true);

    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result,
                                         String responseType, int asyncType) {
        Message msg = handler.obtainMessage();
        // An asyncType of 1 or 2 is sent as a failure without checking responseType or ErrorCode.
        if (asyncType == 1
                || asyncType == 2) {

            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
            return;
        }

        // Success requires ErrorCode to be the string "0000". For any other responseType, what
        // stays 0 and the handler ignores the message.
        if ("UploadIDCard".equals(responseType)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 1;
            }
        }

        msg.obj = result;
        handler.sendMessage(msg);
    }
}
