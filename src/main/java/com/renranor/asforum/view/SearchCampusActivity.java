/*
 * Lets the user find a school by name and returns the chosen one to the screen that opened it.
 * Each text change calls onSearchTextChanged, which sends a non-empty key to searchSchool; the
 * reply comes through serverDaoRequestListener as handler message 1001 or 1. The handler fills
 * campusAdapter with CampusBean items or shows the error. Tapping an item sends it back through
 * returnCampus with RESULT_OK and closes the screen.
 */
package com.renranor.asforum.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.CampusAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.CampusBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.widget.SearchEditText;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCampusActivity extends BaseActivity implements
        IServerDaoRequestListener {
    View backButton;
    TextView titleView;
    SearchEditText searchEdit;
    ListView listView;
    ServerDao serverDao;
    UserInfoEntity campusEntity;
    SelectedSchoolEntity selectedSchool;
    FrameLayout mainLayout;
    private ArrayList<CampusBean> campusList;
    private CampusAdapter campusAdapter;

    /**
     * Runs after every edit, so typing "abc" sends three searches; clearing the text sends nothing
     * and keeps the last list.
     */
    void onSearchTextChanged(Editable text) {
        String key = text.toString();
        if (!StringUtils.isEmpty(key)) {
            showProgress();
            searchSchool(key);
        }
    }

    @Override
    protected void onRefresh() {
    }

    void initViews() {
        // The shared title bar hides nothing here: back is shown and the title text is set.
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("学校搜索");
        inflater = getLayoutInflater();
        // setMainView must come before showContent so the base class knows which layout to switch.
        setMainView(mainLayout);
        showContent();
        campusAdapter = new CampusAdapter(this, null, R.layout.item_textview2);
        listView.setAdapter(campusAdapter);
    }

    /**
     * The caller reads the choice from the extra "CAMPUS"; pressing back instead gives no result.
     */
    void returnCampus(CampusBean campus) {
        Intent i = new Intent();
        i.putExtra("CAMPUS", campus);
        setResult(RESULT_OK, i);
        finish();
    }

    void goBack() {
        finish();
    }

    /**
     * Each call replaces the list; String.valueOf makes a missing key the text "null", e.g. a
     * school without distance shows "null".
     */
    private void showCampuses(List<Map<String, Object>> list) {
        campusList = new ArrayList<CampusBean>();
        for (Map<String, Object> map : list) {
            CampusBean campus = new CampusBean();
            campus.name = String.valueOf(map.get("name"));
            campus.id = String.valueOf(map.get("school_id"));
            campus.x_longitude = String.valueOf(map.get("lng"));
            campus.y_latitude = String.valueOf(map.get("lat"));
            campus.distance = String.valueOf(map.get("distance"));
            campus.unit = String.valueOf(map.get("unit"));
            campusList.add(campus);
        }
        campusAdapter.items = campusList;
        campusAdapter.notifyDataSetChanged();
    }

    private Handler handler = new Handler() {
        // Built on the main thread with the activity, so replies sent from the background search
        // are handled there. On success the content view is shown even if result is null.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                // 搜索成功
                case 1001: {
                    showContent();
                    if (result != null) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> list = (List<Map<String, Object>>) result
                                .get("conform_school");
                        showCampuses(list);
                    }
                    break;
                }
                // 请求出错
                case 1:
                    if (result != null) {
                        String errorMessage = String.valueOf(result
                                .get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only search_school carries a value; lng, lat, city_name and radius are sent as empty
     * strings.
     */
    void searchSchool(String school) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "AutoChoiceSchool");
        params.put("lng", "");
        params.put("lat", "");
        params.put("city_name", "");
        params.put("radius", "");
        params.put("search_school", school);
        TagLogger.getInstance("AutoChoiceSchool").info(params.toString());
        // The reply returns through serverDaoRequestListener.
        serverDao.ServerRequestCallback(params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tasks with the id the subclass gives searchSchool; true allows a running one to
        // be interrupted.
        org.androidannotations.api.BackgroundExecutor.cancelAll("AutoChoiceSchool", true);

    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result,
                                         String method, int currentRequest) {
        // currentRequest 1 or 2 becomes message 1 with the result as error. Otherwise an
        // AutoChoiceSchool reply with ErrorCode exactly "0000" becomes 1001 and any other code
        // becomes 1; other method names keep the default what and reach the handler's default
        // branch.
        TagLogger.getInstance("serverDaoRequestListener").info(
                result.toString());
        Message msg = handler.obtainMessage();
        // 1 和 2 表示请求失败
        if (currentRequest == 1
                || currentRequest == 2) {
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        } else {
            if ("AutoChoiceSchool".equals(method)) {
                if ("0000".equals(result
                        .get("ErrorCode"))) {
                    msg.what = 1001;
                } else
                    msg.what = 1;
            }
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
