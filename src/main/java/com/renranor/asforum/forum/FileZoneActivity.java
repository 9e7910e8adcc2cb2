/*
 * Screen that lists document groups, each with its child files. initView sets up an empty group
 * adapter and calls requestData, which sends a "Dossier" query through ServerDao with this
 * activity as the listener. serverDaoRequestListener turns the reply into a Handler message.
 * handleMessage then either parses the reply through populateGroups or shows the server's error
 * text. Picking a child file opens FileListActivity_ with that child's name and both ids; the
 * add-folder action passes sectionId and the parsed groups to AddFolderActivity_.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.DocumentGroupAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.DocumentChildBean;
import com.renranor.asforum.bean.DocumentGroupBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileZoneActivity extends BaseActivity implements IServerDaoRequestListener {

    ListView listView;
    FrameLayout mainLayout;

    View leftButton;
    View rightButton;
    TextView titleView;

    ServerDao serverDao;
    /**
     * Taken from the launch extras and passed on only to the add-folder screen.
     */
    String sectionId;

    @Override
    protected void onRefresh() {

    }

    private DocumentGroupAdapter adapter;
    /**
     * Groups from the last successful reply; null until then, and read by openAddFolder.
     */
    private ArrayList<DocumentGroupBean> groups;

    void initView() {
        leftButton.setVisibility(View.VISIBLE);

        titleView.setText("卷宗专区");

        inflater = getLayoutInflater();
        setMainView(mainLayout);

        // The adapter starts with no items; populateGroups supplies them later.
        adapter = new DocumentGroupAdapter(this, null, R.layout.item_filezone);
        listView.setAdapter(adapter);

        adapter.setListener(new DocumentGroupAdapter.OnFileSelectedListener() {
            @Override
            public void onFileSelected(DocumentChildBean child, int groupPosition, int childPosition) {

                // groupPosition indexes the adapter's groups, so the group id plus the child id
                // name the file list to open.
                DocumentGroupBean groupBean = (DocumentGroupBean) adapter.getItem(groupPosition);
                String title = child.name;
                String groupId = groupBean.id;
                String childId = child.id;

                FileListActivity_
                        .intentBuilder(FileZoneActivity.this)
                        .setTitle(title)
                        .setGroupId(groupId)
                        .setChildId(childId)
                        .start();

            }
        });

        requestData();
    }

    void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the method name is sent, and serverDaoRequestListener matches the reply by this
        // same "Dossier" string.
        params.put("JUDGEMETHOD", "Dossier");

        String param = "" + params.toString();
        TagLogger.getInstance("INFO").info(param);

        // The reply comes back in serverDaoRequestListener, which forwards it to the handler
        // instead of touching views itself.
        serverDao.ServerRequestCallback(params, this);
    }

    void goBack() {
        finish();
    }

    void openAddFolder() {
        AddFolderActivity_
                .intentBuilder(this)
                .withSectionId(sectionId)
                .withGroupList(groups)
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels tasks with id "Dossier", the id the subclass gives requestData; true also
        // interrupts a task already running.
        org.androidannotations.api.BackgroundExecutor.cancelAll("Dossier", true);
    }

    /**
     * Built during construction, so handleMessage and the view changes it makes run on the thread
     * that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Map<String, Object> data = (Map<String, Object>) msg.obj;

            switch (what) {
                // 1001 means a successful Dossier reply and 1 means any failure; any other code,
                // such as 0 for a reply to another method, is ignored.
                case 1001:
                    if (data != null) {
                        showContent();
                        List<Map<String, Object>> groupList = (List<Map<String, Object>>) data.get("Dossier");
                        populateGroups(groupList);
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

    private void populateGroups(List<Map<String, Object>> dataList) {
        // Groups are rebuilt from scratch, so a repeated reply replaces the list instead of
        // appending; a missing field becomes the text "null" through String.valueOf.
        groups = new ArrayList<DocumentGroupBean>();

        for (Map<String, Object> data : dataList) {
            DocumentGroupBean group = new DocumentGroupBean();
            group.id = String.valueOf(data.get("Dossier_oneid"));
            group.name = String.valueOf(data.get("Dossier_title"));
            group.imgUrl = String.valueOf(data.get("Dossier_pic"));

            // The entries in each group's "Namearray" become its child files, in server order.
            List<Map<String, Object>> childs = (List<Map<String, Object>>) data.get("Namearray");
            for (Map<String, Object> child : childs) {
                DocumentChildBean fileChild = new DocumentChildBean();

                fileChild.id = String.valueOf(child.get("Dossier_twoid"));
                fileChild.name = String.valueOf(child.get("Dossier_name"));

                group.fileChilds.add(fileChild);
            }

            groups.add(group);
        }

        adapter.items = groups;
        adapter.notifyDataSetChanged();

        // The add-folder button is made visible here, after groups has been filled.
        rightButton.setVisibility(View.VISIBLE);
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

        // A Dossier reply succeeds only if ErrorCode equals the string "0000". For any other
        // method msg.what stays 0, which handleMessage ignores.
        if ("Dossier".equals(mothed)) {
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
