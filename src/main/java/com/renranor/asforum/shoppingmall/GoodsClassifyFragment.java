/*
 * Shows the second-level goods categories under one first-level category in a grid, and opens a
 * goods list when one is picked. initViews calls loadData, which asks ServerDao for
 * SecGoodsIndexMore_2 with class_id_1. The result arrives in serverDaoRequestListener and is
 * posted as a Message to the handler, which fills the adapter or shows an error. Message code 1001
 * means success. STATE_FAIL covers a failed call, no network, and a server ErrorCode other than
 * 0000.
 */
package com.renranor.asforum.shoppingmall;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.GoodsAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.ShoppingMallGridviewBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class GoodsClassifyFragment extends BaseFragment implements IServerDaoRequestListener{
    String classOneId;
    FrameLayout mainLayout;
    GridView gridView;

    ServerDao serverDao;
    private GoodsAdapter adapter;
    private List<ShoppingMallGridviewBean> items;
    /**
     * A Handler built without a Looper is bound to the thread that constructs the fragment, so the
     * UI updates in handleMessage run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map map = (Map) msg.obj;
            switch (msg.what){
                case 1001:
                    if (map != null){
                        showContent();
                        // Expects the server map to hold a list of category maps under two_class;
                        // a value of another type fails this cast.
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("two_class");
                        showClassifyItems(data);
                    }
                    break;
                case IServerDaoRequestListener.STATE_FAIL:
                    if (map != null){
                        showContent();
                        String errorMessage = String.valueOf(map.get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;
                default:break;
            }
        }
    };

    private void showClassifyItems(List<Map<String, Object>> data) {
        // On null or empty data the method returns before touching the adapter, so the grid keeps
        // what it already showed.
        items = new ArrayList<ShoppingMallGridviewBean>();
        if (data == null || data.isEmpty()) {
            return;
        }
        ShoppingMallGridviewBean b;
        for (int i = 0; i < data.size(); i++) {
            b = new ShoppingMallGridviewBean();
            // Concatenating with "" turns a missing key into the text "null" instead of throwing.
            b.setImage(data.get(i).get("picicon") + "");
            b.setName(data.get(i).get("name") + "");
            b.setId(data.get(i).get("class_id_2") + "");
            items.add(b);
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    void openGoodsList(ShoppingMallGridviewBean item){
        // Opens the goods list for the chosen second-level class, with flag "2", sign "goodslist"
        // and searchFlag "1" passed as fixed values.
        GoodsListActivity_.intentBuilder(this)
                .flag("2")
                .classId(item.getId())
                .title(item.getName())
                .sign("goodslist")
                .searchFlag("1")
                .start();
    }


    @Override
    protected void onRefresh() {

    }

    void initViews(){
        // Results reach showClassifyItems only through the handler queue, so when initViews runs
        // on the handler's thread the adapter below exists before any result is shown.
        loadData();
        inflater = getLayoutInflater(null);
        setMainView(mainLayout);
        Log.i("INFO", "classoneId: " + classOneId);
        // items may still be null here; showClassifyItems later gives the adapter a filled list.
        adapter = new GoodsAdapter(getActivity(), items, R.layout.item_moreclassify_gridview);
        gridView.setAdapter(adapter);
    }

    void loadData(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "SecGoodsIndexMore_2");
        params.put("class_id_1", classOneId);
        serverDao.ServerRequestCallback(params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tasks with id setClassifytwo, the id the subclass uses for loadData; true allows
        // a running task to be interrupted.
        BackgroundExecutor.cancelAll("setClassifytwo", true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> map,
                                         final String JudgeMethod, final int StateCodeType) {
        Message msg = handler.obtainMessage();
        // Failure and no-network are merged into STATE_FAIL, so the handler shows ErrorMessage for
        // both.
        if (StateCodeType == IServerDaoRequestListener.STATE_FAIL
                || StateCodeType == IServerDaoRequestListener.STATE_NOT_CONNECTED) {
            msg.what = IServerDaoRequestListener.STATE_FAIL;
            msg.obj = map;
            handler.sendMessage(msg);
        } else {
            // A successful reply for any other JudgeMethod leaves msg.what at its default 0, which
            // the handler's switch ignores.
            if ("SecGoodsIndexMore_2".equals(JudgeMethod)) {
                // The server marks success with ErrorCode "0000"; any other value, or a missing
                // one, is shown as an error using the map's ErrorMessage.
                if ("0000".equals(map.get("ErrorCode"))) {
                    msg.what = 1001;
                } else {
                    msg.what = IServerDaoRequestListener.STATE_FAIL;
                }
            }
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }
}
