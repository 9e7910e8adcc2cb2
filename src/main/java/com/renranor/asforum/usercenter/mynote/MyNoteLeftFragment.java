/*
 * Shows the signed-in user's own posts in a pull-up-to-load list and lets each row be edited or
 * deleted. initView sets up the list and asks for page 1, and each later pull raises page and asks
 * for the next page. Server replies come into serverDaoRequestListener, which turns the request
 * name and the reply's error fields into a message code and posts it to handler. The handler
 * builds, appends and shows the rows, or shows an error. A delete resets paging and clears the
 * rows, and the delete reply and a RESULT_OK edit both reload from page 1. page, postList and
 * adapter are shared by all of these paths.
 */
package com.renranor.asforum.usercenter.mynote;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.NoteLeftAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.MyNoteLeftBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class MyNoteLeftFragment extends BaseFragment implements
        NoteLeftAdapter.OnNoteActionListener, IServerDaoRequestListener{

    @Override
    protected void onRefresh() {

    }

    ServerDao serverDao;

    PullToRefreshListView listView;

    LoadingDialog loadingDialog;
    UserInfoEntity userInfo;
    private NoteLeftAdapter adapter;
    /**
     * Rows from all pages loaded so far; each page's rows are appended, and the list is cleared
     * before any reload from the first page.
     */
    private List<MyNoteLeftBean> postList;
    private final int startPage = 1;
    /**
     * Page last requested. A pull raises it by one before the request, and an empty or failed
     * later page lowers it again so the next pull asks for that page again.
     */
    private int page;

    void initView() {
        // Only pulling from the bottom is enabled, and that loads the next page; the pull-down
        // callback below is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        page = startPage;
        inflater = getActivity().getLayoutInflater();
        setMainView(listView);
        // The request is only queued here. Its reply is handled on the main thread through
        // handler, and initView also runs there, so postList and adapter below exist before any
        // reply is processed.
        requestPostList();
        postList = new ArrayList<MyNoteLeftBean>();
        adapter = new NoteLeftAdapter(getActivity(), postList,
                R.layout.item_usercenter_left);
        adapter.setListener(this);// 设置监听事件
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
                // Example: after page 1 is shown, a pull asks for page 2; if that page comes back
                // empty, the handler lowers page to 1 again.
                page++;
                requestPostList();
            }
        });
        // The labels are set only on the bottom loading layout (false for start, true for end),
        // matching the pull-from-end mode.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The adapter index is the click position minus one, so position 1 reads item 0;
                // this assumes one row sits above the data rows.
                MyNoteLeftBean bean = (MyNoteLeftBean) adapter.getItem(position - 1);

                ForumDetialActivity_.builder(MyNoteLeftFragment.this).withForumId
                        (bean.getId()).withFlag("0").start();
            }
        });
    }

    /**
     * Builds the post-list request for the current page with type 1 and ten rows per page, and
     * hands it to serverDao with this fragment as listener; the reply is matched by the name
     * MyPostList in serverDaoRequestListener.
     */
    void requestPostList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "MyPostList");
        map.put("userid", userInfo.userId);
        map.put("session", userInfo.session);
        // 发贴的类型：1：发贴 ，2：评论
        map.put("type_flag", "1");
        map.put("page_no", page + "");
        map.put("page_size", "10");
        // The copy without the session value is what gets logged; the full map is still sent.
        Map<String, Object> logMap = new HashMap<String, Object>(map);
        logMap.remove("session");
        Log.i("INFO", "myPostList: " + logMap.toString());
        serverDao.ServerRequestCallback(map, this);
    }

    @Override
    public void onEdit(MyNoteLeftBean bean) {
        // Request code 1 is the one the subclass's onActivityResult routes to resetAndReload.
        EditForumActivity_.intent(this).setNoteBean(bean).startForResult(1);//编辑笔记
    }

    @Override
    public void onDelete(MyNoteLeftBean bean) {//删除笔记
        loadingDialog.showWithMessage("正在删除中...");
        // Paging state is cleared before the delete is sent. The list is fetched again from page 1
        // once the delete reply arrives (message 1003 or 2).
        page = startPage;
        postList.clear();
        requestDeleteNote(bean.getId());
    }

    /**
     * Sends the delete for one note. These keys start with capitals, unlike the list request, and
     * the reply is matched by the name DeleteNote.
     */
    void requestDeleteNote(String noteId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "DeleteNote");
        map.put("Userid", userInfo.userId);
        map.put("Session", userInfo.session);
        map.put("Noteid", noteId);
        serverDao.ServerRequestCallback(map, this);
    }

    //编辑笔记返回
    void resetAndReload(int resultCode) {
        getActivity();
        // Rows are only reset and reloaded when the edit screen reports RESULT_OK; any other
        // result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            page = startPage;
            postList.clear();
            requestPostList();
            showProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels background tasks with the ids the subclass gives to its list and delete
        // requests, and interrupts one already running, so queued requests of this fragment do not
        // start after it is destroyed.
        BackgroundExecutor.cancelAll("MyPostList", true);
        BackgroundExecutor.cancelAll(("DeleteNote"), true );
    }

    /**
     * Moves server replies onto the thread that created the fragment, where list and view updates
     * are made; msg.what is the code chosen in serverDaoRequestListener and msg.obj is the reply
     * map.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Map<String, Object> mapObj = (Map<String, Object>) msg.obj;
            // Ends the pull-up loading animation for every message, whatever its code.
            listView.onRefreshComplete();
            switch (msg.what) {
                case 1001: //获取我的帖子 回调
                    showContent();
                    loadingDialog.cancelDialog();
                    if (mapObj != null) {
                        List<Map<String, Object>> posts = (List<Map<String, Object>>) mapObj
                                .get("all_post");
                        // An empty page past page 1 lowers page so the next pull retries it; for
                        // example, an empty page 3 sets page back to 2. An empty page 1 empties
                        // the list.
                        if (posts == null || posts.isEmpty()) {
                            StringUtils.showToast("暂无更多帖子");
                            if (page > 1) {
                                page--;
                            } else {
                                adapter.items = null;
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        for (int i = 0; i < posts.size(); i++) {
                            MyNoteLeftBean bean = new MyNoteLeftBean();
                            // Each field is made text by string concatenation, so a missing key
                            // gives the text null.
                            bean.setId(posts.get(i).get("post_id") + "");
                            bean.setTime(posts.get(i).get("time") + "");
                            bean.setTitle(posts.get(i).get("title") + "");
                            bean.setContent(posts.get(i).get("content") + "");

                            List<Map<String, Object>> images = null;
                            // An images value whose text is empty becomes an empty list; otherwise
                            // it is read as a list of maps, and each entry's Pic value becomes one
                            // grid image string.
                            if (StringUtils.isEmpty(posts.get(i).get("images").toString())){
                                images = new ArrayList<>();
                            }else {
                                images = (List<Map<String, Object>>) posts
                                        .get(i).get("images");
                            }
                            List<String> list = new ArrayList<String>();
                            for (int j=0; j< images.size() ; j++){
                                list.add(images.get(j).get("Pic") + "");
                            }
                            bean.setGridList(list);
                            postList.add(bean);
                        }
                        // New rows were appended to those already held, so ten rows from page 1
                        // and four from page 2 show as fourteen.
                        adapter.items = postList;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1002:
                    // Code 1002 is only posted while page is above 1, so this undoes the failed
                    // pull's increment and keeps page at 1 or more.
                    page--;
                    if (mapObj != null) {
                        StringUtils.showToast("暂无更多帖子");
                    }
                    break;
                // This branch resets page and rows itself, so it does not depend on onDelete
                // having done so.
                case 1003:
                    loadingDialog.cancelDialog();
                    page = startPage;
                    postList.clear();
                    requestPostList();
                    break;
                case 1:
                    showContent();
                    loadingDialog.cancelDialog();
                    if (mapObj != null) {
                        String text = String.valueOf(mapObj
                                .get("ErrorMessage"));
                        // Shown for errorCode 1 or 2 from serverDao, or for a failed first page.
                        // The list is emptied and the error view shows the reply's ErrorMessage,
                        // which reads as null when absent.
                        adapter.items = null;
                        adapter.notifyDataSetChanged();
                        showError(text);
                    }
                    break;
                case 2://删除失败
                    if (mapObj != null) {
                        loadingDialog.cancelDialog();
                        String text = String.valueOf(mapObj
                                .get("ErrorMessage"));
                        StringUtils.showToast(text);
                        // Redraws the rows cleared in onDelete before the page-1 reload refills
                        // them.
                        adapter.notifyDataSetChanged();
                        requestPostList();
                    }
                    break;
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
        Log.i("INFO", "mapsub: " + map.toString());
        android.os.Message msg = handler.obtainMessage();
        // errorCode 1 and 2 both become message 1 for either request, so a delete that fails this
        // way also empties the list and shows the error view.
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
                if ("MyPostList".equals(requestName)) { //获取我的帖子 回调
                    // ErrorCode 0000 marks success. A failure past page 1 is treated as no more
                    // data (1002), and on page 1 as an error (1).
                    if ("0000".equals(map.get("ErrorCode"))) {
                        msg.what = 1001;
                    } else {
                        if (page > 1) {
                            msg.what = 1002;
                        } else {
                            msg.what = 1;
                        }
                    }
                }else if ("DeleteNote".equals(requestName)) { //删除笔记
                    if ("0000".equals(map.get("ErrorCode"))) {
                        msg.what = 1003;
                    } else {
                        msg.what = 2;
                    }
                }
                // A request name matching neither branch is posted with what 0, which the handler
                // only uses to end the refresh animation.
                msg.obj = map;
                handler.sendMessage(msg);
                break;
        }
    }
}
