/*
 * Shows a paged grid of goods for one class and flag, loading ten items per page and fetching the
 * next page when the user pulls up from the end. requestGoodsList sends the page number held in
 * pageNo, and serverDaoRequestListener turns the reply into a handler code. The handler then
 * appends the goods, shows a no-more-goods toast, or shows the error and steps pageNo back so the
 * same page is asked for again. Tapping a cell opens SpecialGoodsDetailActivity_ with its goods
 * id, and the search bar opens the search screen with the position values passed in.
 */
package com.renranor.asforum.taojingpin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.SpecialProductAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.TaojingpinSecondBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class SpecialGoodsListActivity extends BaseActivity implements
        IServerDaoRequestListener {
    /**
     * 1-based number of the last page requested. onPullUpToRefresh raises it before each request,
     * and failures and empty pages lower it again.
     */
    private int pageNo = 1;
    PullToRefreshGridView gridView;
    ServerDao serverDao;
    SelectedSchoolEntity selectedSchool;
    String classId;
    String flag;
    String position;
    String positionId;
    private SpecialProductAdapter goodsAdapter;
    private List<TaojingpinSecondBean> goodsList;

    // 处理handler返回的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> mapObject = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1: // 网络异常或请求失败
                    showContent();
                    gridView.onRefreshComplete();
                    // Undoes the increment from the pull. A failed request for page 3 leaves
                    // pageNo at 2, so the next pull asks for page 3 again; a failed first load
                    // drops it to 0, so the next pull asks for page 1.
                    pageNo--;
                    if (null != mapObject) {
                        String errorMessage = String.valueOf(mapObject
                                .get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;
                case 1001:
                    showContent();
                    gridView.onRefreshComplete();
                    if (null != mapObject) {
                        Log.i("INFO", "导购商品mapObj: " + mapObject.toString());
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mapObject.get("goods_list");
                        addGoods(list);
                    }
                    break;
                // Reached for a non-success reply when pageNo is above 1; it only ends the refresh
                // and shows a toast.
                case 1002:
                    showContent();
                    gridView.onRefreshComplete();
                    if (null != mapObject) {
                        StringUtils.showToast("没有更多商品了");
                    }
                    break;
            }
        }
    };

    /**
     * Appends one bean per row to goodsList, prefixing the price with a yen sign and a space, then
     * refreshes the grid. goodsList and goodsAdapter are created in initViews before any reply is
     * handled.
     */
    private void addGoods(List<Map<String, Object>> list) {
        // An empty page means the last pull went past the end. Page 1 stays at 1, and any later
        // page steps back: 4 becomes 3, so the next pull asks for page 4 again.
        if (list == null || list.isEmpty()) {
            if (pageNo == 1) {
                pageNo = 1;
            } else {
                pageNo--;
            }
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            TaojingpinSecondBean goodsBean = new TaojingpinSecondBean();
            goodsBean.setGoodsId(list.get(i).get("gid") + "");
            goodsBean.setPrice("¥ " + list.get(i).get("price"));
            goodsBean.setTitle(list.get(i).get("title") + "");
            goodsBean.setSpecialImage(list.get(i).get("zone_pic") + "");
            goodsBean.setClickNum(list.get(i).get("click_num") + "");
            goodsList.add(goodsBean);
        }
        goodsAdapter.items = goodsList;
        goodsAdapter.notifyDataSetChanged();
    }

    void goBack() {
        finish();
    }

    /**
     * Opens search with flag "2" and the position and position_id values this screen was started
     * with.
     */
    void openSearch() {
        SearchActivity_.createIntentBuilder(this).flag("2")
                .position(position).positionId(positionId).start();
    }

    /**
     * Requests page pageNo with a fixed page size of 10. ZoneGoods is the method name that
     * serverDaoRequestListener checks for.
     */
    void requestGoodsList() {
        // 加入到网络请求中
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("JUDGEMETHOD", "ZoneGoods");
        requestMap.put("class_id", classId);
        requestMap.put("school_id", selectedSchool.schoolId);
        requestMap.put("flag", flag);
        requestMap.put("page_no", pageNo + "");
        requestMap.put("page_size", "10");
        Log.i("INFO", "导购map: " + requestMap.toString());
        serverDao.ServerRequestCallback(requestMap, this);
    }

    ;

    void initViews() {
        inflater = getLayoutInflater();
        setMainView(gridView);
        // The first request starts before the adapter exists. The subclass runs it on a background
        // task, and the main-thread handler processes the reply only after this method returns.
        requestGoodsList();
        goodsList = new ArrayList<TaojingpinSecondBean>();
        goodsAdapter = new SpecialProductAdapter(SpecialGoodsListActivity.this,
                goodsList, R.layout.item_taojingpin_second);
        gridView.setAdapter(goodsAdapter);
        // Only pulling from the end is enabled, so only a pull-up loads more and the pull-down
        // callback stays empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageNo++;
                requestGoodsList();
            }
        });
        // These three labels apply only to the end loading layout, the one shown when pulling up.
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load)); // 底部拉动时显示的文字
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Reads the bean from the adapter at the clicked position and opens its detail
                // screen by goods id.
                TaojingpinSecondBean nInfo = (TaojingpinSecondBean) goodsAdapter
                        .getItem(position);
                SpecialGoodsDetailActivity_.intent(SpecialGoodsListActivity.this).goodsId(nInfo.getGoodsId()).start();
            }
        });
    }

    ;

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list request task; the id matches the one the subclass uses in
        // requestGoodsList.
        BackgroundExecutor.cancelAll("setDate", true);
    }

    /**
     * errorFlag 1 or 2 gives code 1. A ZoneGoods reply with ErrorCode "0000" gives 1001; any other
     * ZoneGoods reply gives 1002 past the first page and 1 on it. So a failure on page 1 shows the
     * error text, while a later one reads as the end of the list. Replies for other methods keep
     * code 0, which the handler ignores.
     */
    @Override
    public void serverDaoRequestListener(Map<String, Object> mapResponse,
                                         String judgeMethod, int errorFlag) {
        Message message = handler.obtainMessage();
        // 设置返回码
        if (errorFlag == 1 || errorFlag == 2) {
            message.what = 1;

        }
        // 其他网络事件处理
        else {

            // 结果返回
            if ("ZoneGoods".equals(judgeMethod)) {
                Object errorCode = mapResponse.get("ErrorCode");
                if ("0000".equals(errorCode)) {
                    message.what = 1001;
                } else if (pageNo > 1) {
                    message.what = 1002;
                } else {
                    message.what = 1;
                }
            }

        }
        message.obj = mapResponse;
        handler.sendMessage(message);
    }
}
