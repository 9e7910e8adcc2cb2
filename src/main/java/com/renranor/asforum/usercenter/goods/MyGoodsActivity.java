/*
 * Lists the signed-in user's own goods a page at a time and opens a goods detail screen on tap.
 * loadGoods sends a MySecGoodsList request carrying pageNo, and serverDaoRequestListener turns the
 * reply into a handler message. The handler either rolls pageNo back on failure or appends the
 * returned items to goodsList, which the adapter shares. Pulling up is the only gesture that asks
 * for more, and it raises pageNo before the next request.
 */
package com.renranor.asforum.usercenter.goods;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ShopItemAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.GoodsChildBean;
import com.renranor.asforum.bean.MyGoodsBean;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.GoodsDetailActivity_;
import com.zhl.library.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class MyGoodsActivity  extends BaseActivity implements IServerDaoRequestListener{
    /**
     * listView, user and serverDao are not set in this class and must be filled before initViews
     * runs, since initViews and loadGoods use them.
     */
    PullToRefreshListView listView;
    UserInfoEntity user;
    ServerDao serverDao;

    private List<MyGoodsBean> goodsList;
    /**
     * Page of the most recent request, starting at 1; the handler lowers it again when a page
     * fails or comes back empty.
     */
    private int pageNo=1;
    private ShopItemAdapter adapter;

    void initViews(){
        inflater = getLayoutInflater();
        setMainView(listView);
        // Only the end of the list reacts to pulling, so the pull-up callback is the one that
        // drives paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The list is created before loadGoods and handed to the adapter, so items the handler
        // appends later show up through that same adapter.
        goodsList = new ArrayList<MyGoodsBean>();
        loadGoods();
        adapter = new ShopItemAdapter(this, goodsList, R.layout.item_mygoods);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raising pageNo before loading means a pull from page 1 requests page 2; if that
                // reply fails or is empty, the handler steps pageNo back to 1.
                pageNo += 1;
                loadGoods();
            }
        });

        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.loading));
       listView.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.release_to_load));

        // Tapping an item opens the detail screen with the title mine, the item's remark (its
        // schoolid) as schoolId, and its goods id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the pull-to-refresh header row
                GoodsDetailActivity_.intentBuilder(MyGoodsActivity.this).title("mine").schoolId(((MyGoodsBean)adapter.getItem(position-1)).remark).goodsId(((MyGoodsBean)adapter.getItem(position-1)).getGoodsId()).start();
            }
        });
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * Builds the request map for one page of ten items and hands it to serverDao with this
     * activity as the listener; the reply arrives in serverDaoRequestListener.
     */
    void loadGoods(){
        Map<String,Object> json_map_req = new HashMap<String,Object>();
        json_map_req.put("JUDGEMETHOD", "MySecGoodsList");
        json_map_req.put("aid", user.aid);
        json_map_req.put("session", user.session);
        json_map_req.put("page_no", ""+pageNo);
        json_map_req.put("page_size", "10");
        serverDao.ServerRequestCallback(json_map_req, this);
    }

    void exit(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels page-load tasks queued under the id setGoodsList, interrupting one that is
        // already running.
        BackgroundExecutor.cancelAll("setGoodsList", true);
    }


    @Override
    public void serverDaoRequestListener(Map<String, Object> mapObj, String judgemethod, int error) {
        Message msg_into = handler.obtainMessage();
        if(error == 1|| error == 2){
            msg_into.what = 1;
            msg_into.obj = mapObj;
            handler.sendMessage(msg_into);
            return;
        }

        if("MySecGoodsList".equals(judgemethod)){
            if("0000".equals(mapObj.get("ErrorCode"))){
                msg_into.what = 1001;
            }else{
                msg_into.what = 1;
            }
        }

        msg_into.obj = mapObj;
        handler.sendMessage(msg_into);
    }

    /**
     * Reformats a yyyyMMddHHmmss string as yyyy-MM-dd. Text that does not parse, including the
     * string null, logs the stack trace and returns null.
     */
    private String formatDate(String date){
        String str_date=null;
        SimpleDateFormat myFmt= null;
        try {
            myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date1 = myFmt.parse(date);
            SimpleDateFormat e = new SimpleDateFormat("yyyy-MM-dd");
            str_date = e.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str_date;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> mapObj = (Map<String, Object>)msg.obj;
            // Ending the refresh first stops the loading indicator, whatever the outcome.
            listView.onRefreshComplete();
            switch(msg.what){
                case 1:
                    showContent();
                    // Steps back a failed pull-up so the next pull requests the same page again.
                    if(pageNo > 1){
                        pageNo--;
                    }
                    if(mapObj!=null){
                        // String.valueOf turns a missing ErrorMessage into the text null.
                        String ErrorMessage = String.valueOf(mapObj.get("ErrorMessage"));
                        showError(ErrorMessage);
                    }
                    break;
                case 1001:
                    showContent();
                    if(mapObj!=null){
                        Log.i("INFO","mapObjint:  "+mapObj.toString());
                        List<Map<String,Object>> goodsMapList = (List<Map<String,Object>>)mapObj.get("sec_goodsList");
                        // An empty page undoes the increment. On the very first load this takes
                        // pageNo from 1 to 0, so the next pull-up requests page 1 again.
                        if(goodsMapList==null || goodsMapList.isEmpty()){
                            pageNo--;
                            StringUtils.showToast("暂无更多商品");
                            break;
                        }
                        for(int i=0;i<goodsMapList.size();i++){
                            MyGoodsBean bean  = new MyGoodsBean();
                            bean.setGoodsId("" + goodsMapList.get(i).get("gid"));// ID 商品id
                            bean.setTitle("" + goodsMapList.get(i).get("title"));// 商品标题
                            bean.setTime(formatDate(""+goodsMapList.get(i).get("buildtime")));//时间
                            bean.setPrice("¥"+goodsMapList.get(i).get("price"));//价格
                            bean.remark = ""+goodsMapList.get(i).get("schoolid");//学校Id
                            // lunbopic entries become child beans, each holding one picture
                            // string; an item without pictures gets no setChildList call.
                            List<String> pics = (List<String>) goodsMapList.get(i).get("lunbopic");
                            if(pics!=null && !pics.isEmpty()){
                                List<GoodsChildBean> childBeanList  = new ArrayList<GoodsChildBean>();
                                for(int j=0;j<pics.size();j++){
                                    GoodsChildBean child = new GoodsChildBean();
                                    child.setChildName(""+pics.get(j));
                                    childBeanList.add(child);
                                }
                                bean.setChildList(childBeanList);
                            }

                            goodsList.add(bean);
                        }
                        // goodsList is the list the adapter already holds, so pages keep
                        // accumulating and notifyDataSetChanged redraws them.
                        adapter.items = goodsList;
                        adapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
    };
}
