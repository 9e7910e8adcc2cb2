/*
 * Searches forum content by keyword and lists the matching posts. The spinner sets flag, and the
 * search button calls onSearchClick, which checks the text and calls searchText to send the
 * keyword and flag through serverDao with this activity as listener. serverDaoRequestListener
 * turns each reply into a handler message, 1001 for success and 1 for failure, and the handler
 * then fills the list adapter with ForumBean items or shows the error. Tapping a result opens its
 * detail screen by id.
 */
package com.renranor.asforum.view;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ForumListAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.ForumBean;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 搜索
public class SearchActivity extends BaseActivity implements
        IServerDaoRequestListener {
    View backButton;
    FrameLayout mainLayout;
    /**
     * 输入要搜索的文字
     */
    EditText searchEdit;
    ListView listView;
    ServerDao serverDao;
    private ForumListAdapter resultAdapter;
    Spinner typeSpinner;
    private List<String> typeNames;
    private ArrayAdapter<String> typeAdapter;
    /**
     * Type code sent as Flag: "1" after initViews, then replaced whenever the spinner reports a
     * selection.
     */
    private String flag;
    /**
     * Rebuilt on every successful search, so new results replace old ones rather than adding to
     * them.
     */
    private ArrayList<ForumBean> forumList;

    /**
     * 得到搜索的结果，显示到ListView中
     */
    private void showForums(List<Map<String, Object>> list) {
        // Expects a non-null list; an empty list clears the shown results.
        forumList = new ArrayList<ForumBean>();
        for (Map<String, Object> map : list) {
            ForumBean forum = new ForumBean();
            // String.valueOf turns a missing key into the text "null", so a reply without Level
            // gives authorLevel "null", not a null reference.
            forum.authorLevel = String.valueOf(map.get("Level"));
            forum.authorName = String.valueOf(map.get("Author"));
            forum.authorPic = String.valueOf(map.get("Authorpic"));
            forum.publishTime = String.valueOf(map.get("Buildtime"));
            forum.readingQuantity = String.valueOf(map.get("Browse_num"));
            forum.title = String.valueOf(map.get("Title"));
            forum.content = String.valueOf(map.get("Content"));
            forum.zanNum = String.valueOf(map.get("Zan_num"));
            forum.commentNum = String.valueOf(map.get("Judge_num"));
            forum.shareNum = String.valueOf(map.get("Share_num"));
            forum.voice = String.valueOf(map.get("Voice"));
            forum.video = String.valueOf(map.get("Video"));
            forum.id = String.valueOf(map.get("Noteid"));
            // Search results are always shown unpinned.
            forum.isTop = false;
            // Each entry under Pic is a map whose own Pic key holds one picture value; a missing
            // or empty Pic list leaves pictures as an empty list.
            ArrayList<Map<String, Object>> picList = (ArrayList<Map<String, Object>>) map
                    .get("Pic");
            ArrayList<String> array = new ArrayList<String>();
            if (picList != null && picList.size() > 0) {
                for (Map<String, Object> map_ : picList) {
                    array.add(String.valueOf(map_.get("Pic")));
                }
            }
            forum.pictures = array;
            forumList.add(forum);
        }
        // Swapping in the new list and notifying redraws the ListView with the current results.
        resultAdapter.items = forumList;
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * The entry order matters because the selected position becomes flag: post, article, user.
     */
    private void initSpinner() {
        typeNames = new ArrayList<String>();
        typeNames.add("帖子");
        typeNames.add("文章");
        typeNames.add("用户");
        typeAdapter = new ArrayAdapter<String>(this,
                R.layout.item_homespinner, typeNames);
        typeAdapter.setDropDownViewResource(R.layout.item_spinnerselect);
        typeSpinner.setAdapter(typeAdapter);
        // 添加点击事件
        typeSpinner
                .setOnItemSelectedListener(new SpinnerItemSelectedListener());
    }

    /**
     * Spinner选中时触发
     *
     */
    private class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Position 0 gives "1", position 1 gives "2", position 2 gives "3".
            flag = "" + (position + 1);
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Only the id travels to the detail screen, which loads the rest itself.
     */
    void openForumDetail(ForumBean forum) {
        ForumDetialActivity_.builder(this).withForumId(forum.id).start();
    }

    /**
     * An empty keyword shows a toast and sends nothing; otherwise progress stays shown until the
     * handler switches to content or error.
     */
    void onSearchClick() {
        String search = searchEdit.getText().toString();
        if (StringUtils.isEmpty(search)) {
            StringUtils.showToast("请输入关键字");
        } else {
            showProgress();
            searchText(search);
        }
    }

    /**
     * Service回调更新UI
     */
    private Handler handler = new Handler() {
        // The handler is built with the activity on the main thread, so replies posted from the
        // background search are handled where views may change. A null result in either case
        // leaves the screen as it was.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                // 搜索成功
                case 1001: {
                    if (result != null) {
                        showContent();
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> list = (List<Map<String, Object>>) result
                                .get("Notelist");
                        // Notelist is cast unchecked; a non-list value there would fail at this
                        // cast.
                        showForums(list);
                    }
                    break;
                }
                // 请求出错
                case 1: {
                    if (result != null) {
                        String errorMessage = String.valueOf(result
                                .get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a background thread through the subclass; flag is sent exactly as the spinner last
     * set it.
     */
    void searchText(String text) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD", "TextSearch");
        params.put("Searchtext", text);
        params.put("Flag", flag);// Spinner选中项的位置加1
        TagLogger.getInstance("INFO").info(params.toString() + "");
        // The reply comes back through serverDaoRequestListener.
        serverDao.ServerRequestCallback(params, this);
    }

    @Override
    protected void onRefresh() {
    }

    /**
     * setMainView must run before showContent so the base class knows which layout to switch. The
     * adapter starts with no items, and flag is set before the spinner is wired.
     */
    void initViews() {
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        showContent();
        // ListView重置
        resultAdapter = new ForumListAdapter(this, null, R.layout.item_forummoudle);
        listView.setAdapter(resultAdapter);
        // Matches the first spinner entry, so a search works even before the spinner reports a
        // selection.
        flag = "1";
        initSpinner();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch down outside the focused view the keyboard is hidden; the event is still
        // passed on so normal touch handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = this.getCurrentFocus();
            if (KeyboardHelper.isTouchOutside(v, event)) {
                KeyboardHelper.hideViewKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels tasks with the id the subclass gives searchText; true lets a task already
        // running be interrupted.
        org.androidannotations.api.BackgroundExecutor.cancelAll("TextSearch", true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result,
                                         String method, int currentRequest) {
        // currentRequest 1 or 2 becomes message 1 with the result as its error. Otherwise a
        // TextSearch reply with ErrorCode "0000" becomes 1001 and any other code becomes 1; a
        // reply for another method keeps the obtained message's default what, which falls to the
        // handler's default branch.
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
            if ("TextSearch".equals(method)) {
                // The code is compared as the string "0000", so only that exact string counts as
                // success.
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
