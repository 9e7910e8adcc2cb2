/*
 * Lets a user edit an existing goods listing (title, description, price, school, a two-level
 * category, city and area, and two sets of pictures) and send the changes to the server. Launch
 * extras prefill the form and seed the static image lists in FaceImageLoader (listing pictures)
 * and FaceImageCache (description pictures), which the adapters, pickers and submit all read.
 * Category, location and submit requests run on background threads through ServerDao. Its callback
 * turns each reply into a Message for the handler, which closes the loading dialog and then
 * updates views or opens the next picker. Because the image lists are static and outlive the
 * screen, onDestroy clears them and cancels the named background tasks.
 */
package com.renranor.asforum.usercenter.goods;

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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.DescPictureAdapter;
import com.renranor.asforum.adapter.PhotoGridAdapter2;
import com.renranor.asforum.callback.StringIntCallback;
import com.renranor.asforum.emoji.FaceBitmapLoader;
import com.renranor.asforum.emoji.FaceImageCache;
import com.renranor.asforum.emoji.FaceImageLoader;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

@EActivity(R.layout.activity_sendgoods)
public class EditGoodsActivity extends Activity implements StringIntCallback,IServerDaoRequestListener{

    /**
     * Rebuilt from FaceImageLoader.keys at submit; each entry holds the picture under "pic",
     * either as a URL passed through or as Base64 JPEG bytes, plus "pic_suffix".
     */
    private List<Map<String, Object>> picList;
    private List<Map<String, Object>> descPicList;
    /**
     * Public and static so other code can set them; while set, the next click in the matching
     * picture list does not open a picker, and that click clears the flag again.
     */
    public static boolean suppressNextPicAdd = false;
    public static boolean suppressNextDescPicAdd = false;


    /**
     * Cached category lists; a non-empty list is shown again without a new request. twoLevelList
     * is set to null when a new first level is picked, so the next second-level tap fetches again.
     */
    private List<Map<String, Object>> oneLevelList;
    private List<Map<String, Object>> twoLevelList;
    private PhotoGridAdapter2 picAdapter;
    private DescPictureAdapter descPicAdapter;
    @Bean
    LoadingDialog loadingHelper;
    @ViewById TextView titleView, schoolView, firstLevelView, secondLevelView, priceView, cityView, areaView;
    @ViewById EditText titleEdit,descEdit;
    @ViewById HorizontalListView picListView;
    @ViewById NoScrollGridView descGridView;
    @ViewById CheckBox checkBox;
    @ViewById FrameLayout priceAnchor;

    /** 本次预留参数*/
    @Extra String title,description,schoolId,schoolName,goodsId,price,cityName,cityId,areaName,areaId,firstLevelName,firstLevelId,secondLevelName;
    @Extra ArrayList<String> picPaths,descPicPaths;

    /**
     * Not among the extras, so it stays empty until the second-level picker sets it; submit sends
     * it as class_2.
     */
    String secondLevelId = "";


    /**
     * Message codes for the handler. HANDLER_DESTROY_POP covers every failure and only shows the
     * reply's ErrorMessage.
     */
    private final int HANDLER_DESTROY_POP = 1;
    private final int HANDLER_ONE_LEVEL_LIST = 1001;
    private final int HANDLER_TWO_LEVEL_LIST = 1002;
    private final int HANDLER_NO_TWO_LEVEL_LIST = 1003;
    private final int HANDLER_SEND_SUC = 1004;
    private final int HANDLER_AREA_NAME_LIST =1005;

    @Bean
    ServerDao serverDao;
    @Bean
    UserInfoEntity userInfo;

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * serverDaoRequestListener can post here from a background request and views are still touched
     * only on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> receMap = (Map<String, Object>) msg.obj;
            // Every message closes the loading dialog first, including one whose what matches no
            // case.
            loadingHelper.dismissDialog();
            switch (msg.what) {

                case HANDLER_DESTROY_POP:
                    if (receMap != null) {
                        StringUtils.showToast(String.valueOf(receMap.get("ErrorMessage")));
                    }
                    break;
                case HANDLER_ONE_LEVEL_LIST:
                    if (receMap != null) {
                        oneLevelList = (List<Map<String, Object>>) receMap.get("one_class");
                        // A missing or empty one_class list leaves the picker closed and shows no
                        // message.
                        if (oneLevelList != null && !oneLevelList.isEmpty()) {
                            showOneLevelPicker(oneLevelList);
                        }

                    }
                    break;
                case HANDLER_TWO_LEVEL_LIST:
                    if (receMap != null) {
                        twoLevelList = (List<Map<String, Object>>) receMap.get("two_class");
                        if (twoLevelList != null && !twoLevelList.isEmpty()) {
                            showTwoLevelPicker(twoLevelList);
                        }
                    }
                    break;
                // When no second-level classes come back, the label shows a placeholder and
                // secondLevelId is emptied, so submit sends an empty class_2.
                case HANDLER_NO_TWO_LEVEL_LIST:
                    if (receMap != null) {
                        StringUtils.showToast(String.valueOf(receMap.get("ErrorMessage")));
                        secondLevelName = "暂无分类";
                        secondLevelId = "";
                        secondLevelView.setText(secondLevelName);
                    }
                    break;
                case HANDLER_SEND_SUC:
                    if (receMap != null) {
                        loadingHelper.dismissDialog();
                        StringUtils.showToast(String.valueOf(receMap.get("ErrorMessage")));
                        // finish() leads to onDestroy, which clears the static image lists for the
                        // next opening.
                        finish();
                    }
                    break;
                case HANDLER_AREA_NAME_LIST:
                    if (receMap != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>)receMap.get("procityarea");
                        loadLocationData(list);
                    }
            }
        }
    };
    /**
     * The id lets onDestroy cancel this task; requestTwoLevelList below has no id and is not
     * cancelled there.
     */
    @Background(id = "setClassifyone")
    void requestOneLevelList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "SecGoodsIndexMore_1");
        serverDao.ServerRequestCallback(map, this);
    }

    @Background void requestTwoLevelList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "SecGoodsIndexMore_2");
        // Uses the current firstLevelId, taken either from the extras or from the last first-level
        // pick.
        map.put("class_id_1", firstLevelId);
        serverDao.ServerRequestCallback(map, this);

    }
    /**
     * 请求省市区数据
     */
    @Background(id = "getLocation")
    void requestLocationList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "ProCityArea");
        serverDao.ServerRequestCallback(map, this);
    }

    /**
     * Parallel province, city and area tables filled by loadLocationData: for province i, city j
     * and area k, provinceNames.get(i), cityNames.get(i).get(j) and areaNames.get(i).get(j).get(k)
     * sit at the same indexes as their ids in the id tables.
     */
    ArrayList<String> provinceIds;
    ArrayList<ArrayList<String>> cityIds;
    ArrayList<ArrayList<ArrayList<String>>> areaIds;
    ArrayList<String> provinceNames;
    ArrayList<ArrayList<String>> cityNames;
    ArrayList<ArrayList<ArrayList<String>>> areaNames;

    /**
     * 移除item后回调 相应数据也要删除
     * @param msg
     * @param postion
     */
    @Override
    public void onResult(String msg, int postion) {
        // Bimpone selects the listing-picture list; any other msg removes from the description
        // list. postion is an index into that list.
        if (msg.equals("Bimpone")) {
            picPaths.remove(postion);
        } else {
            descPicPaths.remove(postion);
        }
    }
    @Click void goBack() {finish();}

    @Click void submit() {
        // The dialog stays up until the handler receives the server reply.
        loadingHelper.showWithMessage("编辑中...");
        sendGoodsRequest();
    }

    @Background(id = "sendGoods")
    void sendGoodsRequest(){
        // When a selection is empty the list is not rebuilt, so picList or descPicList keeps its
        // previous value, null if it was never built.
        if (FaceImageLoader.keys != null && !FaceImageLoader.keys.isEmpty()) {buildPicList(FaceImageLoader.keys);}
        if (FaceImageCache.keys != null && !FaceImageCache.keys.isEmpty()) {buildDescPicList(FaceImageCache.keys);}

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "SendEditeErGoods");
        map.put("ergoods_flag", "2");
        map.put("gid",goodsId);
        map.put("aid",userInfo.aid);
        map.put("userid",userInfo.userId);
        map.put("session",userInfo.session);
        map.put("school_id",schoolId);
        map.put("title", titleEdit.getText().toString());
        map.put("desc", descEdit.getText().toString());
        map.put("class_1",firstLevelId);
        // A null or empty id becomes an empty string.
        map.put("class_2", StringUtils.isEmpty(secondLevelId)?"":secondLevelId);
        map.put("price", price);
        map.put("city_id", cityId);
        map.put("city_name", cityName);
        map.put("area_id", areaId);
        map.put("area_name", areaName);
        map.put("keywords","");
        map.put("pic_list", picList);
        map.put("pic_desc_list", descPicList);

        Log.i("INFO", "map.tostring " + map.toString());
        serverDao.ServerRequestCallback(map, this);

    }

    private void buildPicList(final ArrayList<String> selectedPhotos) {
        picList = new ArrayList<>();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            Bitmap bitmap = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Map<String, Object> photoMap = new HashMap<>();
            if (selectedPhotos.get(i).contains("http://")) {
                photoMap.put("pic", selectedPhotos.get(i));
                photoMap.put("pic_suffix", "png");
            } else {
                try {
                    bitmap = me.nereo.multi_image_selector.c.a_2.a(selectedPhotos.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {continue;}
                // First pass at quality 99. If the result is still over 100 KB (length / 1024 >
                // 100, so 103424 bytes or more), the loop retries at 100, 90 and so on down to 0.
                // After the pass at 0, options is -10 and the loop stops, keeping the last output
                // even if it is still large. Example: 250 KB at 99, 260 KB at 100, 140 KB at 90,
                // then 95 KB at 80 ends the loop with the 80 pass.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
                int options = 100;
                while (baos.toByteArray().length / 1024 > 100) {
                    if (options < 0) {break;}
                    // reset() drops the previous attempt so the stream holds only the newest
                    // encoding.
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
                byte[] buffer = baos.toByteArray();
                TagLogger.getInstance("INFO").info("buffer:-1-" + i + "-" + buffer.length);
                photoMap.put("pic", Base64.encodeToString(buffer, Base64.DEFAULT));
                photoMap.put("pic_suffix", "png");
            }

            picList.add(photoMap);
        }
    }
    /**
     * Same steps as buildPicList, but local files are decoded with FaceBitmapLoader.decodeSampled
     * and the values are stored under the description keys pic_desc and pic_suffix_desc.
     */
    private void buildDescPicList(final ArrayList<String> selectedPhotos) {
        descPicList = new ArrayList<>();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            Bitmap bitmap = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Map<String, Object> photoMap = new HashMap<>();
            if (selectedPhotos.get(i).contains("http://")) {
                photoMap.put("pic_desc", selectedPhotos.get(i));
                photoMap.put("pic_suffix_desc", "png");
            } else {
                try {
                    bitmap = FaceBitmapLoader.decodeSampled(selectedPhotos.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {continue;}
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
                int options = 100;
                while (baos.toByteArray().length / 1024 > 100) {
                    if (options < 0) {break;}
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
                byte[] buffer = baos.toByteArray();
                TagLogger.getInstance("INFO").info("buffer:-2-" + i + "-" + buffer.length);
                photoMap.put("pic_desc", Base64.encodeToString(buffer, Base64.DEFAULT));
                photoMap.put("pic_suffix_desc", "png");
            }

            descPicList.add(photoMap);
        }
    }

    /**
     * Runs once the views are bound. fillFields seeds the static image lists before the adapters
     * are attached to the two picture views.
     */
    @AfterViews
    void initViews(){
        titleView.setText("编辑商品");
        checkBox.setChecked(true);
        fillFields();
        picAdapter = new PhotoGridAdapter2(this, this);
        picListView.setAdapter(picAdapter);
        picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click at index objects.size(), one past the last picture entry, opens the
                // picker unless suppressNextPicAdd is set. Example: with 3 pictures, position 3
                // opens it. Any other click, and a suppressed one, clears the flag.
                if (position == FaceImageLoader.objects.size() && !suppressNextPicAdd) {
                    Log.i("INFO", "position  "+ position );
                    hideKeyboard();
                    openPicPicker();
                } else {
                    suppressNextPicAdd = false;
                }
            }
        });
        descPicAdapter = new DescPictureAdapter(this, this);
        descGridView.setAdapter(descPicAdapter);
        descGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == FaceImageCache.objects.size() && !suppressNextDescPicAdd) {
                       Log.i("INFO", "position  " + position);
                       openDescPicPicker();
                   hideKeyboard();
                } else {
                    suppressNextDescPicAdd = false;
                   }
           }
        });

        // Created after fillFields; chooseLocation treats an empty areaIds as location data not
        // yet loaded.
        oneLevelList = new ArrayList<>();
        twoLevelList = new ArrayList<>();
        provinceIds = new ArrayList<>();
        cityIds = new ArrayList<>();
        areaIds = new ArrayList<>();
        provinceNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        areaNames = new ArrayList<>();
    }
    /**
     * Copies the extras into the views. Each picture path list goes into both keys and objects, so
     * both start with the same entries; a null or empty list leaves the static lists untouched.
     */
    private void fillFields() {
        titleEdit.setText(title);
        descEdit.setText(description);
        schoolView.setText(schoolName);
        firstLevelView.setText(firstLevelName);
        secondLevelView.setText(secondLevelName);
        priceView.setText(price);
        cityView.setText(cityName);
        areaView.setText(areaName);

        if (picPaths != null && !picPaths.isEmpty()) {
            FaceImageLoader.keys.addAll(picPaths);
            FaceImageLoader.objects.addAll(picPaths);
        }
        if (descPicPaths != null && !descPicPaths.isEmpty()) {
            FaceImageCache.keys.addAll(descPicPaths);
            FaceImageCache.objects.addAll(descPicPaths);
        }
    }

    /**
     * Result of openCampusSelect (request code 1); reads NAME and ID from the returned intent.
     */
    @OnActivityResult(1)
    void onCampusResult(int resultCode, Intent i){
        if (resultCode != RESULT_OK) {return;}
        schoolName = i.getStringExtra("NAME");
        schoolId = i.getStringExtra("ID");
        schoolView.setText(schoolName);
    }
    /**
     * Result of the listing-picture picker (request code 2). objects is rebuilt from the prefilled
     * picPaths, then keys is replaced by the picker's select_result list, which submit encodes.
     */
    @OnActivityResult(2)
    void onPicResult(int resultCode, Intent i) {
        if (resultCode != RESULT_OK) {return;}
        FaceImageLoader.objects.clear();
        FaceImageLoader.keys.clear();
        FaceImageLoader.index = 0;
        if (picPaths != null && !picPaths.isEmpty()) {
            FaceImageLoader.keys.addAll(picPaths);
            FaceImageLoader.objects.addAll(picPaths);
        }
        FaceImageLoader.keys = i.getStringArrayListExtra("select_result");
        TagLogger.getInstance("").info(FaceImageLoader.keys.toString());
        picAdapter.refresh();
    }
    /**
     * Same steps as onPicResult for the description pictures (request code 3), using descPicPaths
     * and FaceImageCache.
     */
    @OnActivityResult(3)
    void onDescPicResult(int resultCode, Intent i) {
        if (resultCode != RESULT_OK) {return;}
        FaceImageCache.objects.clear();
        FaceImageCache.keys.clear();
        FaceImageCache.index = 0;
        if (descPicPaths != null && !descPicPaths.isEmpty()) {
            FaceImageCache.keys.addAll(descPicPaths);
            FaceImageCache.objects.addAll(descPicPaths);
        }
        FaceImageCache.keys = i.getStringArrayListExtra("select_result");
        Log.i("INFO", "Bimptwo.tostring:  " + FaceImageCache.keys.toString());
        descPicAdapter.refresh();
    }

    /**
     * Only the second-level label is reset here. The second-level list and secondLevelId are reset
     * once a first-level class is picked.
     */
    @Click void chooseFirstLevel() {
        secondLevelView.setText("选择二级分类");
        if (oneLevelList != null && !oneLevelList.isEmpty()) {
            showOneLevelPicker(oneLevelList);
        } else {
            requestOneLevelList();
        }
    }

    /**
     * Needs a first-level name, either from the extras or from a pick. The cached twoLevelList is
     * reused until a new first-level pick sets it to null.
     */
    @Click void chooseSecondLevel() {
        if (!StringUtils.isEmpty(firstLevelName)) {
            if (twoLevelList != null && !twoLevelList.isEmpty()) {
                showTwoLevelPicker(twoLevelList);
            } else {
                requestTwoLevelList();
            }
        } else {
            StringUtils.showToast("请先选择一级分类");
        }

    }
    /**
     * Request code 1 routes the chosen campus to onCampusResult.
     */
    @Click void openCampusSelect() {SelectCampusActivity_.createIntentBuilder(this).withType("2").startForResult(1);}
    @Click void chooseLocation() {
        // Location data is requested once; after loadLocationData fills areaIds, later taps open
        // the picker from the cached tables.
        if (areaIds != null && !areaIds.isEmpty()) {
            showLocationPicker();
        } else {
            loadingHelper.showWithMessage("数据加载中...");
            requestLocationList();
        }
    }
    @Click void showPriceDialog() {
        // The popup is prefilled with the shown price. Only a confirmed edit updates price, which
        // submit sends.
        UpdatePopup updatePopup = new UpdatePopup(this,priceAnchor,"填写售价",priceView.getText().toString());
        updatePopup.setListener(new UpdatePopup.UpdateListener() {
            @Override
            public void onUpdate(String str, boolean confirmed) {
                if (confirmed) {price = str; priceView.setText(price);}
            }
        });
    }

    /**
     * Builds the labels from each entry's name and opens at the first item; the chosen position
     * indexes back into list to read class_id_1.
     */
    private void showOneLevelPicker(final List<Map<String, Object>> list) {
        String[] listString = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            listString[i] = (String) list.get(i).get("name");
        }
        SinglePickerPopup singlePicker = new SinglePickerPopup(this,listString,"请选择一级分类");
        singlePicker.setSelection(0);
        singlePicker.setOnSelectListener(new SingleWheelPicker.OnItemSelectListener() {
            @Override
            public void onSelect(String text, int postion) {
                firstLevelName = text;
                firstLevelId = String.valueOf(list.get(postion).get("class_id_1"));
                firstLevelView.setText(firstLevelName);
                // The second-level list and choice belonged to the previous first level.
                twoLevelList = null;
                secondLevelId = "";
            }
        });
        singlePicker.show();
    }

    /**
     * Same as showOneLevelPicker, but reads class_id_2 and updates only the second-level fields.
     */
    private void showTwoLevelPicker(final List<Map<String, Object>> list) {
        String[] listString = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            listString[i] = (String) list.get(i).get("name");
        }
        SinglePickerPopup singlePicker = new SinglePickerPopup(this,listString,"请选择二级分类");
        singlePicker.setSelection(0);
        singlePicker.setOnSelectListener(new SingleWheelPicker.OnItemSelectListener() {
            @Override
            public void onSelect(String text, int postion) {
                secondLevelName = text;
                secondLevelId = String.valueOf(list.get(postion).get("class_id_2"));
                secondLevelView.setText(secondLevelName);
            }
        });
        singlePicker.show();
    }

    /**
     * Flattens the nested procityarea reply (provinces with citys, each city with areas) into the
     * parallel tables in three passes over the same list, then opens the picker. It appends, so it
     * relies on the tables starting empty. Example: two provinces where the first has three cities
     * give provinceNames size 2 and cityNames.get(0) size 3.
     */
    private void loadLocationData(final List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i++) {
            String name = String.valueOf(list.get(i).get("name"));
            String id = String.valueOf(list.get(i).get("procityarea_id"));
            provinceNames.add(name);provinceIds.add(id);
        }
        for (int i = 0; i < list.size(); i++) {
            ArrayList<String> cityName = new ArrayList<>();
            ArrayList<String> cityId = new ArrayList<>();
            List<Map<String, Object>> list1 = (List<Map<String, Object>>) list.get(i).get("citys");
            for (int j = 0; j < list1.size(); j++) {
                String name = String.valueOf(list1.get(j).get("name"));
                String id = String.valueOf(list1.get(j).get("procityarea_id"));
                cityName.add(name);cityId.add(id);
            }
            cityNames.add(cityName);cityIds.add(cityId);
        }
        for (int i = 0; i < list.size(); i++) {
            // These locals shadow the cityNames and cityIds fields. They collect the area lists of
            // one province and become areaNames.get(i) and areaIds.get(i).
            ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
            ArrayList<ArrayList<String>> cityIds = new ArrayList<>();
            List<Map<String, Object>> list1 = (List<Map<String, Object>>) list.get(i).get("citys");
            for (int j = 0; j < list1.size(); j++) {
                ArrayList<String> areaName = new ArrayList<>();
                ArrayList<String> areaId = new ArrayList<>();
                List<Map<String, Object>> list2 = (List<Map<String, Object>>) list1.get(j).get("areas");
                for (int k = 0; k < list2.size(); k++) {
                    String name = String.valueOf(list2.get(k).get("name"));
                    String id = String.valueOf(list2.get(k).get("procityarea_id"));
                    areaName.add(name); areaId.add(id);
                }
                cityNames.add(areaName); cityIds.add(areaId);
            }
            areaNames.add(cityNames); areaIds.add(cityIds);
        }
        showLocationPicker();
    }

    /**
     * Preselects the first province, city and area, so each table needs an entry at index 0. The
     * selected positions map straight into cityIds and areaIds; no province id is stored.
     */
    private void showLocationPicker() {
        CascadePickerPopup cascadePickerPopup = new CascadePickerPopup(this, provinceNames,cityNames,areaNames,"请选择位置");
        cascadePickerPopup.setSelection(provinceNames.get(0),cityNames.get(0).get(0),areaNames.get(0).get(0).get(0));
        cascadePickerPopup.setOnSelectListener(new OptionsWheelPicker.OnOptionsSelectListener() {
            @Override
            public void onSelect(String provinceName, String cityName, String areaName, int provincePosition, int cityPosition, int areaPosition) {
                EditGoodsActivity.this.cityName = cityName;
                cityId = cityIds.get(provincePosition).get(cityPosition);
                EditGoodsActivity.this.areaName = areaName;
                areaId = areaIds.get(provincePosition).get(cityPosition).get(areaPosition);
                cityView.setText(EditGoodsActivity.this.cityName);
                areaView.setText(EditGoodsActivity.this.areaName);
                Log.i("INFO", "cityId: " + cityId + "  areaId: " + areaId);
            }
        });
        cascadePickerPopup.show();
    }
    /**
     * 打开图片选择器
     */
    private void openPicPicker() {
        // READ_EXTERNAL_STORAGE is checked from Jelly Bean on, where that permission exists. When
        // it is missing, only the permission request is made and no picker opens in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.mis_permission_rationale), 101);
        } else {
            // Allows up to 6 pictures with multi-select, preselects the current keys, and returns
            // through request code 2 to onPicResult.
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(6);
            selector.multi();
            selector.origin(FaceImageLoader.keys);
            selector.start(this, 2);
        }
    }
    private void openDescPicPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.mis_permission_rationale), 101);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            // Description pictures allow up to 20 and return through request code 3 to
            // onDescPicResult.
            selector.count(20);
            selector.multi();
            selector.origin(FaceImageCache.keys);
            selector.start(this, 3);
        }
    }
    /**
     * Shows an explanation dialog first when the platform says a rationale is due. Its OK button
     * asks for the permission, and Cancel does nothing.
     */
    private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EditGoodsActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image lists are static, so clearing them here keeps the next opening of this screen
        // from starting with these pictures.
        FaceImageLoader.objects.clear();
        FaceImageLoader.keys.clear();
        FaceImageLoader.index = 0;
        FaceImageCache.objects.clear();
        FaceImageCache.keys.clear();
        FaceImageCache.index = 0;

        // Cancels only the tasks with these ids; a running requestTwoLevelList is not cancelled.
        BackgroundExecutor.cancelAll("setClassifyone", true);
        BackgroundExecutor.cancelAll("getLocation", true);
        BackgroundExecutor.cancelAll("sendGoods", true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews of the generated subclass is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Turns each reply into one handler message. requestType 1 or 2 goes straight to the error
     * path; otherwise JUDGEMETHOD picks the code, and an ErrorCode of "0000" counts as success. A
     * method name not listed here leaves what at 0, and the handler then only closes the dialog.
     */
    @Override
    public void serverDaoRequestListener(Map<String, Object> result, String JUDGEMETHOD, int requestType) {
        TagLogger.getInstance(JUDGEMETHOD).info(result.toString());
        Message message = handler.obtainMessage();
        // 1、2 为请求失败
        if (requestType == 1 || requestType == 2) {
            message.what = HANDLER_DESTROY_POP;
            message.obj = result;
            handler.sendMessage(message);
            return;
        }

        if ("SecGoodsIndexMore_1".equals(JUDGEMETHOD)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                message.what = HANDLER_ONE_LEVEL_LIST;
            } else {
                message.what = HANDLER_DESTROY_POP;
            }
        }
        // A failed second-level request is not a plain error: HANDLER_NO_TWO_LEVEL_LIST also
        // clears the chosen second level.
        if ("SecGoodsIndexMore_2".equals(JUDGEMETHOD)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                message.what = HANDLER_TWO_LEVEL_LIST;
            } else {
                message.what = HANDLER_NO_TWO_LEVEL_LIST;
            }
        }
        if ("SendEditeErGoods".equals(JUDGEMETHOD)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                message.what = HANDLER_SEND_SUC;
                Log.i("INFO", "1004");
            } else {
                message.what = HANDLER_DESTROY_POP;
                Log.i("INFO", "HANDLER_CODE_01"); }
        }
        if ("ProCityArea".equals(JUDGEMETHOD)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                message.what = HANDLER_AREA_NAME_LIST;
                Log.i("INFO", "1005");
            } else {
                message.what = HANDLER_DESTROY_POP;
                Log.i("INFO", "HANDLER_CODE_01"); }
        }
        // The whole reply map travels as obj; the handler reads the list keys or ErrorMessage from
        // it.
        message.obj = result;
        handler.sendMessage(message);
    }
    /**
     * Hides the soft keyboard through the focused view's window unless the window is set to keep
     * the keyboard hidden. With no focused view, nothing is done.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
