/*
 * Drives a form for posting a new second-hand goods listing or editing an existing one; which mode
 * applies depends on whether goodsId is empty. Campus, category, price and location pickers fill
 * private fields. Image selections live in static lists on a_2 and FaceBitmapLoader, which outlive
 * the activity and are cleared in onDestroy. Every server call goes through serverDao with a
 * "JUDGEMETHOD" key. Replies reach serverDaoRequestListener, which turns the method and ErrorCode
 * into a message code, and messageHandler applies it to the UI. submitGoods checks every required
 * field, then postGoods compresses and Base64-encodes the images and sends one "SendEditeErGoods"
 * request.
 */
package com.renranor.asforum.shoppingmall;

import android.Manifest;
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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.EditGoodsImageAdapter;
import com.renranor.asforum.adapter.SendGoodsImageAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.FaceBitmapLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.popup.CascadePickerPopup;
import com.renranor.asforum.popup.SinglePickerPopup;
import com.renranor.asforum.popup.UpdatePopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.SelectCampusActivity_;
import com.renranor.asforum.widget.HorizontalListView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.wheel.OptionsWheelPicker;
import com.zhl.library.wheel.SingleWheelPicker;
import com.zhl.library.widget.NoScrollGridView;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own server listener, so every serverDao request made here reports back to
 * serverDaoRequestListener in this class.
 */
public class SendGoodsActivity extends BaseActivity implements IServerDaoRequestListener{

    TextView titleText;

    EditText titleEdit;

    EditText descEdit;

    NoScrollGridView descImageGrid;

    TextView cityText;

    TextView areaText;

    HorizontalListView imageList;

    LinearLayout contentLayout;

    TextView priceText;

    TextView schoolText;

    TextView classOneText;

    TextView classTwoText;

    CheckBox checkBox;

    FrameLayout rootLayout;

    UserInfoEntity userInfo;

    /**
     * Must run before any picker or server reply is handled, because it creates the lists that
     * fillAreaData appends to and that showClassOne and showArea read.
     */
    void initView() {

        // An empty id means a new listing ("发商品") and a non-empty one means editing ("编辑商品"); null
        // is turned into "" so the "gid" parameter is never null.
        if (StringUtils.isEmpty(goodsId)) {

            goodsId = "";
            titleText.setText("发商品");

        } else {

            titleText.setText("编辑商品");

        }

        classOneList = new ArrayList<Map<String, Object>>();
        classTwoList = new ArrayList<Map<String, Object>>();

        provinceIds = new ArrayList<>();
        cityIds = new ArrayList<>();
        areaIds = new ArrayList<>();
        provinceNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        areaNames = new ArrayList<>();

        checkBox.setChecked(true);

        imageAdapter = new EditGoodsImageAdapter(this);
        descImageAdapter = new SendGoodsImageAdapter(this);
        imageList.setAdapter(imageAdapter);
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click at a position equal to the size of a_2.c, one past its last entry, opens
                // the picker for the main images. While imagePickSuppressed is set, any click only
                // clears the flag, so exactly one click is swallowed.
                if (position == me.nereo.multi_image_selector.c.a_2.c.size() && !imagePickSuppressed) {
                    Log.i("INFO", "position  " + position);
                    hideKeyboard();
                    openMainImagePicker();

                } else {
                    imagePickSuppressed = false;
                }

            }
        });

        descImageGrid.setAdapter(descImageAdapter);
        descImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Works like the main image list but counts FaceBitmapLoader.bitmaps and uses
                // descImagePickSuppressed; a swallowed click resets the flag for the next one.
                if (position == FaceBitmapLoader.bitmaps.size() && !descImagePickSuppressed) {
                    Log.i("INFO", "position  " + position);
                    openDescImagePicker();
                    hideKeyboard();
                } else {
                    descImagePickSuppressed = false;
                }

            }
        });

    }

    /**
     * Request code 1 keeps the campus result apart from the image pickers, which use codes 2 and
     * 3.
     */
    void openCampusSelect() {
        SelectCampusActivity_.createIntentBuilder(this).withType("2").startForResult(1);
    }

    void showClassOne() {

        // The second level is reset with its label, so a new first level fetches its own list.
        classTwoText.setText("选择二级分类");
        classTwoName = null;
        classTwoId = null;
        classTwoList = null;


        // A cached first-level list opens the picker at once. Otherwise requestClassOne runs, and
        // its successful reply (message 1001) stores the list and opens the picker from the
        // handler.
        if (classOneList != null && !classOneList.isEmpty()) {
            showClassOnePicker(classOneList);
        } else {
            requestClassOne();
        }

    }

    void showClassTwo() {
        // The second level is fetched with classOneId, so nothing happens until a first-level
        // choice exists; a toast asks for one first.
        if (!StringUtils.isEmpty(classOneName)) {

            if (classTwoList != null && !classTwoList.isEmpty()) {
                showClassTwoPicker(classTwoList);
            } else {
                requestClassTwo();
            }

        } else {
            StringUtils.showToast("请先选择一级分类");
        }
    }


    /**
     * Region data is loaded only once; after fillAreaData fills areaIds, later calls open the
     * picker straight from memory. The loading dialog shown here is dismissed in handleMessage
     * when any reply arrives.
     */
    void showArea() {
        if (areaIds != null && !areaIds.isEmpty()) {
            showAreaPicker();

        } else {
            loadingHelper.showWithMessage("数据加载中...");
            requestAreaData();
        }
    }

    /**
     * The reply comes back under method "ProCityArea"; on ErrorCode "0000" it becomes message
     * 1005, which builds the nested lists and opens the picker.
     */
    void requestAreaData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "ProCityArea");
        serverDao.ServerRequestCallback(params, this);
    }

    void requestClassOne() {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "SecGoodsIndexMore_1");

        serverDao.ServerRequestCallback(params, this);
    }

    /**
     * Sends the chosen first-level id as "class_id_1". A failed reply becomes message 1003, which
     * marks the second level as having no category.
     */
    void requestClassTwo() {

        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "SecGoodsIndexMore_2");
        params.put("class_id_1", classOneId);

        serverDao.ServerRequestCallback(params, this);
    }


    public void hideKeyboard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only tries to hide the keyboard when the window's soft input mode is not already
        // "hidden" and some view has focus, since hiding needs that view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View _localView = getCurrentFocus();
            if (_localView != null) {
                imm.hideSoftInputFromWindow(_localView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns: main images,
     * title, description, description images, campus, price, both category levels, then city. Area
     * alone is not checked, because the location picker sets city and area together.
     */
    void submitGoods() {
        String title = titleEdit.getText().toString();
        String desc = descEdit.getText().toString();

        if (me.nereo.multi_image_selector.c.a_2.f == null || me.nereo.multi_image_selector.c.a_2.f.isEmpty()) {
            StringUtils.showToast("首页轮播图不能为空");
            return;
        }

        if (StringUtils.isEmpty(title)) {
            StringUtils.showToast("主题不能为空");
            return;
        }

        if (StringUtils.isEmpty(desc)) {
            StringUtils.showToast("商品描述简介不能为空");
            return;
        }

        if (FaceBitmapLoader.keys == null || FaceBitmapLoader.keys.isEmpty()) {
            StringUtils.showToast("商品描述图片不能为空");
            return;
        }


        if (StringUtils.isEmpty(schoolName)) {
            StringUtils.showToast("请选择校区");
            return;
        }

        if (StringUtils.isEmpty(price)) {
            StringUtils.showToast("请填写价格");
            return;
        }

        if (StringUtils.isEmpty(classOneName)) {
            StringUtils.showToast("请选择一级分类");
            return;
        }

        if (StringUtils.isEmpty(classTwoName)) {
            StringUtils.showToast("请选择二级级分类");
            return;
        }

        if (StringUtils.isEmpty(cityName)) {
            StringUtils.showToast("请选择位置");
            return;
        }

        // The dialog is shown before encoding starts, because compressing many images can take a
        // while. It stays up until a reply reaches handleMessage.
        loadingHelper.showWithMessage("发布中...");

        try {
            postGoods();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private EditGoodsImageAdapter imageAdapter;
    private SendGoodsImageAdapter descImageAdapter;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        me.nereo.multi_image_selector.c.a_2.c.clear();
        me.nereo.multi_image_selector.c.a_2.f.clear();
        me.nereo.multi_image_selector.c.a_2.a = 0;

        FaceBitmapLoader.bitmaps.clear();
        FaceBitmapLoader.keys.clear();
        FaceBitmapLoader.index = 0;

        BackgroundExecutor.cancelAll("appointmentManyInfo", true);
        BackgroundExecutor.cancelAll("appointmentServiceSubmit", true);
        BackgroundExecutor.cancelAll("setClassifyone", true);
        BackgroundExecutor.cancelAll("getLocation", true);
    }


    @Override
    protected void onRefresh() {}

    void exit() {
        finish();
    }

    void showPriceDialog() {

        // The popup opens with the current price text, and price changes only when the user
        // confirms; the text is stored unchanged, so it has no numeric format check.
        UpdatePopup popup = new UpdatePopup(this, rootLayout, "填写售价", priceText.getText().toString());
        popup.setListener(new UpdatePopup.UpdateListener() {
            @Override
            public void onUpdate(String content, boolean isOk) {

                if (isOk) {
                    price = content;
                    priceText.setText(content);
                }

            }
        });
    }

    /**
     * Rebuilds picList and descPicList from the current selections just before sending, so each
     * submit reflects the latest picks.
     */
    void postGoods() {

        if (me.nereo.multi_image_selector.c.a_2.f != null && !me.nereo.multi_image_selector.c.a_2.f.isEmpty()) {
            encodePicList(me.nereo.multi_image_selector.c.a_2.f);
        }

        if (FaceBitmapLoader.keys != null && !FaceBitmapLoader.keys.isEmpty()) {
            encodeDescPicList(FaceBitmapLoader.keys);
        }


        // goodsId is empty for a new listing and set when editing. category, city and area fields
        // carry the ids chosen in the pickers, with the city and area names sent beside their ids.
        Map<String, Object> map = new HashMap<>();
        map.put("JUDGEMETHOD", "SendEditeErGoods");
        map.put("ergoods_flag", ergoodsFlag);
        map.put("gid", goodsId);
        map.put("aid", userInfo.aid);
        map.put("userid", userInfo.userId);
        map.put("session", userInfo.session);
        map.put("school_id", schoolId);
        map.put("title", titleEdit.getText().toString());
        map.put("desc", descEdit.getText().toString());
        map.put("class_1", classOneId);
        map.put("class_2", classTwoId);
        map.put("price", price);
        map.put("city_id", cityId);
        map.put("city_name", cityName);
        map.put("area_id", areaId);
        map.put("area_name", areaName);
        map.put("keywords", "");
        map.put("pic_list", picList);
        map.put("pic_desc_list", descPicList);

        // the session token is kept out of the log
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.remove("session");
        Log.i("INFO", "map.tostring " + logMap.toString());

        serverDao.ServerRequestCallback(map, this);

    }


    /**
     * When the system says a rationale should be shown, the permission is requested only after the
     * user confirms the dialog; cancelling does nothing. Otherwise the request goes out at once.
     */
    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(SendGoodsActivity.this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SendGoodsActivity.this, new String[]{permission}, requestCode);
                        }
                    }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Public and static, so they hold across instances. Each one swallows exactly one click in its
     * image list before resetting.
     */
    public static boolean imagePickSuppressed = false;
    public static boolean descImagePickSuppressed = false;

    private void openMainImagePicker() {
        // Storage read permission is checked only on API level 16 and up. Without it, the method
        // asks for permission (request code 101) and returns without opening the picker.
        if (Build.VERSION.SDK_INT >= 16) {
            //验证权限：读SD卡
            int hasPermission = ActivityCompat.checkSelfPermission(SendGoodsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {

                requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
                return;
            }
        }

        // Up to five main images. Passing a_2.f as the origin reopens the picker with the current
        // selection already ticked, and request code 2 marks its result.
        final int maxNum = 5;

        MultiImageSelector selector = MultiImageSelector.create(SendGoodsActivity.this);

        selector.showCamera(true);
        selector.count(maxNum);
        selector.multi();
        selector.origin(me.nereo.multi_image_selector.c.a_2.f);
        selector.start(SendGoodsActivity.this, 2);

    }

    private void openDescImagePicker() {
        if (Build.VERSION.SDK_INT >= 16) {
            //验证权限：读SD卡
            int hasPermission = ActivityCompat.checkSelfPermission(SendGoodsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {

                requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
                return;
            }
        }

        // Up to twenty description images, preselected from FaceBitmapLoader.keys and returned
        // under request code 3.
        final int maxNum = 20;

        MultiImageSelector selector = MultiImageSelector.create(SendGoodsActivity.this);

        selector.showCamera(true);
        selector.count(maxNum);
        selector.multi();
        selector.origin(FaceBitmapLoader.keys);
        selector.start(SendGoodsActivity.this, 3);


    }

    void onSchoolResult(int resultCode, Intent data) {
        // Only a confirmed result changes the campus; a cancelled one keeps the earlier name and
        // id.
        if (resultCode == RESULT_OK) {
            schoolName = data.getStringExtra("NAME");
            schoolId = data.getStringExtra("ID");
            schoolText.setText(schoolName);
        }
    }

    void onMainImagesResult(int resultCode, Intent data) {

        // On a confirmed pick the old state is cleared and a_2.f is replaced by the picker's
        // "select_result" list. A cancelled pick leaves the previous selection unchanged.
        if (resultCode == RESULT_OK) {
            me.nereo.multi_image_selector.c.a_2.c.clear();
            me.nereo.multi_image_selector.c.a_2.f.clear();
            me.nereo.multi_image_selector.c.a_2.a = 0;

            me.nereo.multi_image_selector.c.a_2.f = data.getStringArrayListExtra("select_result");

            Log.i("INFO", "bimp.tostring:  " + me.nereo.multi_image_selector.c.a_2.f.toString());
            TagLogger.getInstance("").info(me.nereo.multi_image_selector.c.a_2.f.toString());
        }

    }

    void onDescImagesResult(int resultCode, Intent data) {

        // Same pattern for description images: on success FaceBitmapLoader's lists and index are
        // reset and keys becomes the returned path list.
        if (resultCode == RESULT_OK) {
            FaceBitmapLoader.bitmaps.clear();
            FaceBitmapLoader.keys.clear();
            FaceBitmapLoader.index = 0;

            FaceBitmapLoader.keys = data.getStringArrayListExtra("select_result");

            Log.i("INFO", "bimp2.tostring:  " + FaceBitmapLoader.keys.toString());
        }

    }


    @Override
    protected void onRestart() {
        // Refreshes both adapters when the activity comes back to the front, such as after a
        // picker closes, so they show the new static selections.
        imageAdapter.refresh();
        descImageAdapter.refresh();
        super.onRestart();
    }


    /**
     * Rebuilds picList from scratch on each call, one map per image, with the data under "pic" and
     * the suffix under "pic_suffix".
     */
    private void encodePicList(ArrayList<String> list) {
        picList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<>();

            if (list.get(i).contains("http://")) {

                map.put("pic", list.get(i));
                map.put("pic_suffix", "png");

            } else {
                Bitmap bitmap = null;
                try {
                    bitmap = me.nereo.multi_image_selector.c.a_2.a(list.get(i));

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An image that fails to decode is skipped, so picList can hold fewer entries than
                // the input list.
                if (bitmap == null) {continue;}
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Since length/1024 is integer division, compression keeps going while the output
                // is 101 KB or more. For example, 103,424 bytes gives 101 and the loop runs, while
                // 103,423 bytes gives 100 and it stops. Each pass re-encodes at the current
                // quality and then lowers it by 10, ending after a pass at quality 0.
                while (100 < baos.toByteArray().length / 1024 && quality >= 0) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 10;
                }
                byte[] buffer = baos.toByteArray();

                TagLogger.getInstance("INFO").info("buffer:" + -1 + "-" + i + "-" + buffer.length);
                //编码
                map.put("pic", Base64.encodeToString(buffer, Base64.DEFAULT));
                map.put("pic_suffix", "png");
            }

            picList.add(map);
        }
    }


    /**
     * Same compress-and-encode steps as encodePicList, but for description images, with no URL
     * pass-through and the keys "pic_desc" and "pic_suffix_desc".
     */
    private void encodeDescPicList(ArrayList<String> list) {
        descPicList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            Bitmap bitmap = null;
            try {
                bitmap = FaceBitmapLoader.decodeSampled(list.get(i));

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {continue;}
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            while (100 < baos.toByteArray().length / 1024 && quality >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            byte[] buffer = baos.toByteArray();

            TagLogger.getInstance("INFO").info("buffer:" + -2 + "-" + i + "-" + buffer.length);
            //编码
            map.put("pic_desc", Base64.encodeToString(buffer, Base64.DEFAULT));
            map.put("pic_suffix_desc", "png");

            descPicList.add(map);
        }
    }

    /**
     * Wheel labels come from each entry's "name", and the chosen index maps back to the same list
     * to read "class_id_1". String.valueOf turns a numeric id into text and a missing one into
     * "null".
     */
    private void showClassOnePicker(final List<Map<String, Object>> list) {
        String[] itmes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            itmes[i] = (String) list.get(i).get("name");
        }

        SinglePickerPopup picker = new SinglePickerPopup(this, itmes, "请选择一级分类");

        picker.setSelection(0);
        picker.setOnSelectListener(new SingleWheelPicker.OnItemSelectListener() {
            @Override
            public void onSelect(String item, int position) {
                classOneName = item;
                classOneId = String.valueOf(list.get(position).get("class_id_1"));
                classOneText.setText(classOneName);
            }
        });

        picker.show();


    }
    /**
     * Same as the first-level picker, but reads "class_id_2" and sets the second-level fields.
     */
    private void showClassTwoPicker(final List<Map<String, Object>> list) {
        String[] itmes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            itmes[i] = (String) list.get(i).get("name");
        }

        SinglePickerPopup picker = new SinglePickerPopup(this, itmes, "请选择二级分类");

        picker.setSelection(0);
        picker.setOnSelectListener(new SingleWheelPicker.OnItemSelectListener() {
            @Override
            public void onSelect(String item, int position) {
                classTwoName = item;
                classTwoId = String.valueOf(list.get(position).get("class_id_2"));
                classTwoText.setText(classTwoName);
            }
        });

        picker.show();

    }

    private void showAreaPicker() {

        //设置省市区三级地点联动选择
        CascadePickerPopup cascadePicker = new CascadePickerPopup(this, provinceNames, cityNames, areaNames, "请选择位置");
        // Starts on the first province, city and area. This needs at least one province with at
        // least one city and one area, or the get(0) calls throw.
        cascadePicker.setSelection(provinceNames.get(0), cityNames.get(0).get(0), areaNames.get(0).get(0).get(0));
        cascadePicker.setOnSelectListener(new OptionsWheelPicker.OnOptionsSelectListener() {
            @Override
            public void onSelect(String province, String city, String area, int provinceIndex, int cityIndex, int areaIndex) {
                cityName = city;
                cityId = cityIds.get(provinceIndex).get(cityIndex);
                areaName = area;
                areaId = areaIds.get(provinceIndex).get(cityIndex).get(areaIndex);

                cityText.setText(cityName);
                areaText.setText(areaName);

                Log.i("INFO", "cityId: " + cityId + "  areaId: " + areaId);

            }
        });
        cascadePicker.show();
    }

    private String schoolId;
    private String schoolName;
    private final int defaultRequestCode = 1;
    private String cityName;
    private String cityId;
    private String areaName;
    private String areaId;

    private String classOneName;
    private String classOneId;

    private String classTwoName;
    private String classTwoId;

    private String price;

    String goodsId;
    String ergoodsFlag;

    private List<Map<String, Object>> classOneList;
    private List<Map<String, Object>> classTwoList;

    /**
     * These lists run in parallel, one level per depth: provinceNames[i], cityNames[i][j] and
     * areaNames[i][j][k] name the same places as the matching id entries.
     */
    private ArrayList<String> provinceIds;
    private ArrayList<ArrayList<String>> cityIds;
    private ArrayList<ArrayList<ArrayList<String>>> areaIds;
    private ArrayList<String> provinceNames;
    private ArrayList<ArrayList<String>> cityNames;
    private ArrayList<ArrayList<ArrayList<String>>> areaNames;

    /**
     * Shown for area loading and for submitting, and dismissed by handleMessage whenever any reply
     * arrives.
     */
    LoadingDialog loadingHelper;

    private List<Map<String, Object>> picList;
    private List<Map<String, Object>> descPicList;

    ServerDao serverDao;

    @Override
    public void serverDaoRequestListener(Map<String, Object> serverDaoMap, String method, int requestCode) {
        Message message = messageHandler.obtainMessage();

        // A requestCode of 1 or 2 goes straight to the error toast, whatever the method.
        if (requestCode == 1 || requestCode == 2) {
            message.what = 1;
            message.obj = serverDaoMap;
            messageHandler.sendMessage(message);
            return;
        }

        if ("SecGoodsIndexMore_1".equals(method)) {

            if ("0000".equals(serverDaoMap.get("ErrorCode"))) {
                message.what = 1001;
            } else {
                message.what = 1;
            }
        }

        if ("SecGoodsIndexMore_2".equals(method)) {

            if ("0000".equals(serverDaoMap.get("ErrorCode"))) {
                message.what = 1002;
            } else {
                message.what = 1003;
            }
        }

        if ("SendEditeErGoods".equals(method)) {

            if ("0000".equals(serverDaoMap.get("ErrorCode"))) {
                message.what = 1004;
                Log.i("INFO", "1004");
            } else {
                message.what = 1;
                Log.i("INFO", "HANDLER_CODE_01");
            }
        }

        if ("ProCityArea".equals(method)) {
            if ("0000".equals(serverDaoMap.get("ErrorCode"))) {
                message.what = 1005;
                Log.i("INFO", "1005");
            } else {
                message.what = 1;
                Log.i("INFO", "HANDLER_CODE_01");
            }
        }

        // When no method matches, message.what stays 0; the handler then only dismisses the
        // loading dialog.
        message.obj = serverDaoMap;
        messageHandler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the thread that created the activity.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Map<String, Object> map = (Map<String, Object>) msg.obj;
            // The dialog is dismissed for every message, success or error, before the switch runs.
            loadingHelper.dismissDialog();

            switch (msg.what) {

                case 1:
                    if (map != null) {
                        String obj = String.valueOf(map.get("ErrorMessage"));
                        StringUtils.showToast(obj);

                    }
                    break;

                case 1001:
                    if (map != null) {

                        classOneList = (List<Map<String, Object>>) map.get("one_class");

                        // An empty or missing "one_class" list leaves the picker closed and keeps
                        // the empty list, so the next tap fetches it again.
                        if (classOneList != null && !classOneList.isEmpty()) {
                            showClassOnePicker(classOneList);
                        }
                    }
                    break;

                case 1002:

                    if (map != null) {

                        classTwoList = (List<Map<String, Object>>) map.get("two_class");

                        if (classTwoList != null && !classTwoList.isEmpty()) {
                            showClassTwoPicker(classTwoList);

                        }
                    }

                    break;

                // When no second level exists, the field is filled with "暂无分类" and an empty id.
                // That passes submitGoods' name check and sends an empty "class_2".
                case 1003:
                    if (map != null) {

                        String obj = String.valueOf(map.get("ErrorMessage"));
                        StringUtils.showToast(obj);
                        classTwoName = "暂无分类";
                        classTwoId = "";
                        classTwoText.setText(classTwoName);
                    }
                    break;

                case 1004:

                    // A successful save shows the server's message and closes the form.
                    if (map != null) {
                        loadingHelper.dismissDialog();
                        String obj = String.valueOf(map.get("ErrorMessage"));
                        StringUtils.showToast(obj);
                        finish();

                    }
                    break;

                case 1005:

                    if (map != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("procityarea");
                        fillAreaData(list);

                    }
                    break;

            }

        }

    };

    /**
     * Makes three passes over the province list: province names and ids, then each province's
     * "citys", then each city's "areas". It appends to the existing lists. For example, [{name P,
     * citys:[{name C, areas:[{name A}]}]}] gives provinceNames [P], cityNames [[C]] and areaNames
     * [[[A]]].
     */
    private void fillAreaData(List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i ++) {
            String province = String.valueOf(list.get(i).get("name"));
            String proId = String.valueOf(list.get(i).get("procityarea_id"));

            provinceNames.add(province);
            provinceIds.add(proId);
        }

        for (int i = 0; i < list.size(); i++) {
            ArrayList<String> tempNames = new ArrayList<>();
            ArrayList<String> tempIds = new ArrayList<>();

            List<Map<String, Object>> cityList = (List<Map<String, Object>>) list.get(i).get("citys");

            for (int j = 0; j < cityList.size(); j++) {
                String cityName = String.valueOf(cityList.get(j).get("name"));
                String cityId = String.valueOf(cityList.get(j).get("procityarea_id"));

                tempNames.add(cityName);
                tempIds.add(cityId);
            }

            cityNames.add(tempNames);
            cityIds.add(tempIds);
        }

        for (int i = 0; i < list.size(); i++) {
            ArrayList<ArrayList<String>> areaNameList = new ArrayList<>();
            ArrayList<ArrayList<String>> areaIdList = new ArrayList<>();

            List<Map<String, Object>> cityList = (List<Map<String, Object>>) list.get(i).get("citys");

            for (int j = 0; j < cityList.size(); j++) {

                ArrayList<String> tempAreaNames = new ArrayList<>();
                ArrayList<String> tempAreaIds = new ArrayList<>();

                List<Map<String, Object>> areaList = (List<Map<String, Object>>) cityList.get(j).get("areas");

                for (int k = 0; k < areaList.size(); k++) {
                    String areaName = String.valueOf(areaList.get(k).get("name"));
                    String areaId = String.valueOf(areaList.get(k).get("procityarea_id"));

                    tempAreaNames.add(areaName);
                    tempAreaIds.add(areaId);
                }

                areaNameList.add(tempAreaNames);
                areaIdList.add(tempAreaIds);

            }

            areaNames.add(areaNameList);
            areaIds.add(areaIdList);
        }

        // Opens the picker as soon as the lists are built, so one tap on the location field ends
        // with the picker even on the first load.
        showAreaPicker();

    }



}
