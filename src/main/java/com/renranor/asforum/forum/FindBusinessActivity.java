/*
 * Screen that lists businesses. initView attaches a BusinessAdapter and calls requestData, which
 * sends an "Investmentlist" query through ServerDao with this activity as the listener.
 * serverDaoRequestListener turns the reply into a Handler message. handleMessage either fills the
 * list from "Companylist" through populateBusinesses or shows the error text. Tapping an item
 * passes its FindBusinessBean to openDetail.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.BusinessAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.FindBusinessBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindBusinessActivity extends BaseActivity implements IServerDaoRequestListener {

    ListView listView;
    FrameLayout mainLayout;
    ServerDao serverDao;

    @Override
    protected void onRefresh() {

    }

    void goBack() {
        finish();
    }

    private BusinessAdapter adapter;

    void initView() {
        inflater = getLayoutInflater();
        setMainView(mainLayout);

        // businesses is still null here, since only populateBusinesses assigns it; the adapter's
        // items are replaced once data arrives.
        adapter = new BusinessAdapter(this, businesses, R.layout.item_business);
        listView.setAdapter(adapter);

        requestData();
    }

    void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The listener matches the reply by this same "Investmentlist" method name.
        params.put("JUDGEMETHOD", "Investmentlist");

        String param = "" + params.toString();
        TagLogger.getInstance("INFO").info(param);

        serverDao.ServerRequestCallback(params, this);
    }

    void openDetail(FindBusinessBean item) {
        // The tapped bean itself is handed to the detail screen.
        FindBusinessDetialActivity_
                .intent(this)
                .businessBean(item)
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels tasks with the "Investmentlist" id the subclass gives requestData, interrupting
        // one that is running.
        org.androidannotations.api.BackgroundExecutor.cancelAll("Investmentlist", true);
    }

    private List<FindBusinessBean> businesses;

    /**
     * Built during construction, so the list and error views are updated on the thread that
     * created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Map<String, Object> data = (Map<String, Object>) msg.obj;

            switch (what) {
                // 1001 is success and 1 is failure; other codes are ignored.
                case 1001:
                    if (data != null) {
                        showContent();
                        List<Map<String, Object>> chaterList = (List<Map<String, Object>>) data.get("Companylist");
                        populateBusinesses(chaterList);
                    }
                    break;
                case 1:// 请求失败
                    if (data != null) {
                        String message = String.valueOf(data.get("ErrorMessage"));
                        showError(message);
                    }
                    break;

            }
        };
    };

    private void populateBusinesses(List<Map<String, Object>> dataList) {
        // Rebuilt on every reply; a missing field turns into the text "null".
        businesses = new ArrayList<FindBusinessBean>();

        for (Map<String, Object> data : dataList) {
            FindBusinessBean bean = new FindBusinessBean();

            bean.id = String.valueOf(data.get("Company_id"));
            bean.name = String.valueOf(data.get("Company_name"));
            bean.explain = String.valueOf(data.get("Company_explain"));
            bean.agentel = String.valueOf(data.get("Company_agentel"));
            bean.time = String.valueOf(data.get("Company_time"));
            bean.clicknum = String.valueOf(data.get("Company_clicknum"));

            businesses.add(bean);
        }

        // The adapter gets the new list, and notifyDataSetChanged redraws it.
        adapter.items = businesses;
        adapter.notifyDataSetChanged();

    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result, String mothed, int errorCode) {
        TagLogger.getInstance("serverDaoRequestListener").info(result.toString());
        Message msg = handler.obtainMessage();

        // Codes 1 and 2 count as failures whatever the method was.
        if ((errorCode == 1) || (errorCode == 2)) {
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
            return;
        }

        // Success needs ErrorCode equal to "0000"; a reply for another method keeps what at 0 and
        // is ignored.
        if ("Investmentlist".equals(mothed)) {
            String SUCCESS = "0000";
            if (SUCCESS.equals(result.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 1;
            }
        }
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
