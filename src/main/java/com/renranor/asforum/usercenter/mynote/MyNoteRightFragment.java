/*
 * Shows the user's comments (request type 2) in a pull-up-to-load list. Tapping a row opens
 * MyCommentsActivity_ with that row, and a returned result reloads the list. initView queues page
 * 1, and each pull asks for the next page. Replies go through serverDaoRequestListener, which maps
 * the request name and error fields to a message code for handler, where rows are built and
 * appended or an error is shown. page, noteList and adapter are shared by these paths, and a
 * reload clears noteList and returns page to the first page.
 */
package com.renranor.asforum.usercenter.mynote;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.NoteRightAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.MyNoteRightBean;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class MyNoteRightFragment extends BaseFragment implements
        IServerDaoRequestListener {

    @Override
    protected void onRefresh() {

    }

    ServerDao serverDao;

    PullToRefreshListView listView;

    UserInfoEntity userInfo;
    private NoteRightAdapter adapter;
    /**
     * Rows from all loaded pages; they are appended per page and cleared before a reload from the
     * first page.
     */
    private List<MyNoteRightBean> noteList;

    private final int startPage = 1;
    /**
     * Page last requested. It is raised by one on each pull and lowered again when a later page is
     * empty or fails, so the next pull retries it.
     */
    private int page;

    void initView() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        inflater = getActivity().getLayoutInflater();
        setMainView(listView);
        page = startPage;
        // Only queued here. The reply is handled on the main thread after initView returns, and by
        // then noteList and adapter exist.
        requestPostList();
        noteList = new ArrayList<MyNoteRightBean>();
        adapter = new NoteRightAdapter(getActivity(), noteList,
                R.layout.item_usercenter_right);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
                page++;
                requestPostList();
            }
        });
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Position minus one is the adapter index, so position 1 reads item 0; this
                // assumes one row sits above the data rows.
                MyNoteRightBean bean = (MyNoteRightBean) adapter.getItem(position - 1);

                // Request code 1 is the one the subclass's onActivityResult passes to
                // resetAndReload.
                startActivityForResult(MyCommentsActivity_.intent(getActivity()).setNoteBean(bean).get(), 1);
            }
        });
    }

    /**
     * Same request as the post list except for type 2. Replies are matched by the name MyPostList
     * in serverDaoRequestListener, and the session is left out of the logged copy.
     */
    void requestPostList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "MyPostList");
        map.put("userid", userInfo.userId);
        map.put("session", userInfo.session);
        // 发贴的类型：1：发贴 ，2：评论
        map.put("type_flag", "2");
        map.put("page_no", page + "");
        map.put("page_size", "10");
        Map<String, Object> logMap = new HashMap<String, Object>(map);
        logMap.remove("session");
        TagLogger.getInstance("INFO").info(logMap.toString());
        serverDao.ServerRequestCallback(map, this);
    }

    /**
     * Reloads from the first page whatever resultCode is, clearing the rows and showing progress
     * until the reply arrives.
     */
    void resetAndReload(int resultCode) {

        page = startPage;
        noteList.clear();
        requestPostList();
        showProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setEvluaList is the task id the subclass gives to list requests, so queued list requests
        // are dropped and a running one is interrupted.
        BackgroundExecutor.cancelAll(("setEvluaList"), true);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Ends the pull-up animation for every message, before the code is checked.
            listView.onRefreshComplete();
            super.handleMessage(msg);
            Map<String, Object> mapObj = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1001: //获取我的评论
                    showContent();
                    if (mapObj != null) {
                        Log.i("INFO", "right mapObj:  " + mapObj.toString());
                        List<Map<String, Object>> posts = (List<Map<String, Object>>) mapObj
                                .get("all_post");
                        // An empty page past page 1 lowers page so the next pull retries it; for
                        // example, an empty page 2 sets it back to 1. An empty first page empties
                        // the list.
                        if (posts == null || posts.isEmpty()) {
                            StringUtils.showToast("暂无更多评论");
                            if (page > 1) {
                                page--;
                            } else {
                                adapter.items = null;
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        for (int i = 0; i < posts.size(); i++) {
                            MyNoteRightBean bean = new MyNoteRightBean();

                            // Fields are made text by string concatenation, so a missing key gives
                            // the text null.
                            bean.setId(posts.get(i).get("post_id") + "");
                            bean.setName(posts.get(i).get("name") + "");
                            bean.setEvluaimage(posts.get(i).get("head_image") + "");
                            bean.setTime(posts.get(i).get("time") + "");
                            bean.setTitle(posts.get(i).get("title") + "");
                            bean.setContent(posts.get(i).get("content") + "");

                            // images is read directly as a list of maps, and each entry's Pic
                            // value becomes one grid image string.
                            List<Map<String, Object>> images = (List<Map<String, Object>>) posts
                                    .get(i).get("images");
                            List<String> list = new ArrayList<String>();
                            for (int j=0; j< images.size() ; j++){
                                list.add(images.get(j).get("Pic") + "");
                            }
                            bean.setGridList(list);

                            noteList.add(bean);
                        }
                        // Rows accumulate across pages, so ten from page 1 and three from page 2
                        // show as thirteen.
                        adapter.items = noteList;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failure past page 1 is treated as no more comments, and the pull's increment
                // is undone.
                case 1002:
                    StringUtils.showToast("暂无更多评论");
                    if (page > 1) {
                        page--;
                    }
                    break;
                // Shown for errorCode 1 or 2, or for a failed first page. page steps back if above
                // 1, the list is emptied, and the error view shows ErrorMessage, which reads as
                // null when absent.
                case 1:
                    showContent();
                    if (page > 1) {
                        page--;
                    }
                    if (mapObj != null) {
                        String text = String.valueOf(mapObj
                                .get("ErrorMessage"));
                        adapter.items = null;
                        adapter.notifyDataSetChanged();
                        showError(text);
                    }
                    break;//网路异常等
            }
        };
    };

    /**
     * 处理服务器返回的数据
     */
    @Override
    public void serverDaoRequestListener(
            Map<String, Object> map,
            String requestName, int errorCode) {
        android.os.Message msg = handler.obtainMessage();
        // serverDao error codes 1 and 2 both become message 1. Otherwise ErrorCode 0000 means
        // success (1001), and a failure is 1002 past page 1 or 1 on page 1.
        switch (errorCode) {
            case 1:
                msg.what = 1;
                msg.obj = map;
                handler.sendMessage(msg);
                break;
            case 2:
                msg.what = 1;
                msg.obj = map;
                handler.sendMessage(msg);
                break;
            default:
                if ("MyPostList".equals(requestName)) { //获取我的评论 回调
                    if ("0000".equals(map.get("ErrorCode"))) {
                        msg.what = 1001;
                    } else {
                        if (page > 1) {
                            msg.what = 1002;
                        } else {
                            msg.what = 1;
                        }
                    }
                }

                // Any other request name is posted with what 0, which the handler only uses to end
                // the refresh animation.
                msg.obj = map;
                handler.sendMessage(msg);
                break;

        }
    }
}
