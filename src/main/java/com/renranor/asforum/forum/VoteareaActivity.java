/*
 * Lists the vote areas of the currently selected school. setupViews attaches an empty adapter and
 * sends a VoteSection request through serverDao. The reply returns to serverDaoRequestListener,
 * which posts a coded Message to messageHandler, and that either fills the list or shows the error
 * view. openDetail and openSendVote launch the follow-up screens.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.VoteAreaAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteareaActivity
    extends BaseActivity
    implements IServerDaoRequestListener
{

    /**
     * None of these is assigned in this class; setupViews and requestVoteSections need listView,
     * mainLayout, selectedSchool and serverDao set before they run.
     */
    ListView listView;
    FrameLayout mainLayout;
    SelectedSchoolEntity selectedSchool;
    ServerDao serverDao;
    String voteAreaId;
    private List<VoteareaBean> voteAreas;
    private VoteAreaAdapter adapter;
    /**
     * Created with the activity, so messages run on its thread, where views may change. Code 1001
     * carries Votelist and rebuilds the list, and code 1 shows the server's ErrorMessage. A 1001
     * message with a null map is ignored.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> map;
            map = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1001:
                    if (map!= null) {
                        showContent();
                        List<Map<String, Object>> votelist = ((List<Map<String, Object>>) map.get("Votelist"));
                        bindVoteareas(votelist);
                    }
                    break;

                case 1:
                    if (map!= null) {
                        String ErrorMessage = String.valueOf(map.get("ErrorMessage"));
                        showError(ErrorMessage);
                    }
                    break;

                default:
                    break;
            }
        }

    }
    ;

    /**
     * Rebuilds the list from scratch on each reply. String.valueOf turns a missing key into the
     * text "null"; an entry without Vote_subtitle, for example, gets subtitle "null". Picture
     * entries are copied as they come, without conversion.
     */
    private void bindVoteareas(List<Map<String, Object>> ds) {
        voteAreas = new ArrayList<>();
        VoteareaBean votearea;
        ArrayList listPic;
        for (Map<String, Object> item : ds) {
            votearea = new VoteareaBean();
            votearea.id = String.valueOf(item.get("Vote_id"));
            votearea.title = String.valueOf(item.get("Vote_title"));
            votearea.time = String.valueOf(item.get("Vote_time"));
            votearea.starttime = String.valueOf(item.get("Vote_starttime"));
            votearea.endtime = String.valueOf(item.get("Vote_endtime"));
            votearea.subtitle = String.valueOf(item.get("Vote_subtitle"));
            votearea.content = String.valueOf(item.get("Vote_content"));
            votearea.signupnum = String.valueOf(item.get("Vote_signupnum"));
            votearea.follownum = String.valueOf(item.get("Vote_follownum"));
            votearea.votenum = String.valueOf(item.get("Vote_votenum"));
            votearea.authorid = String.valueOf(item.get("Vote_authorid"));
            votearea.authorname = String.valueOf(item.get("Vote_authorname"));
            votearea.type = String.valueOf(item.get("Vote_type"));
            votearea.explain = String.valueOf(item.get("Vote_explain"));
            listPic = ((ArrayList) item.get("Vote_listpic"));
            if (listPic != null) votearea.listPic.addAll(listPic);
            voteAreas.add(votearea);
        }
        adapter.items = voteAreas;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRefresh() {
    }

    void openDetail(VoteareaBean votearea) {
        ActivityDetailActivity_.newBuilder(this).withVoteArea(votearea).start();
    }

    void setupViews() {
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        // The adapter starts with no items until the first VoteSection reply fills it.
        adapter = new VoteAreaAdapter(this, null, R.layout.item_votearea);
        listView.setAdapter(adapter);
        requestVoteSections();
    }

    void requestVoteSections() {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "VoteSection");
        params.put("School_id", selectedSchool.schoolId);
        TagLogger tagLogger = TagLogger.getInstance("INFO");
        tagLogger.info("" + params.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    void onBack() {
        finish();
    }

    void openSendVote() {
        SendVoteActivity_.intentBuilder(this).sectionId(voteAreaId).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels background tasks registered under the VoteSection id; true asks to interrupt one
        // that is already running.
        BackgroundExecutor.cancelAll("VoteSection", true);
    }

    @Override
    public void serverDaoRequestListener(final Map<String, Object> data, final String cmdName, int msgWhat) {
        Message msg;
        TagLogger tagLogger = TagLogger.getInstance("serverDaoRequestListener");
        tagLogger.info(data.toString());
        msg = messageHandler.obtainMessage();
        // msgWhat 1 or 2 is reported as error code 1 whatever the command. A VoteSection reply
        // with ErrorCode "0000" becomes 1001, and any other code becomes 1. Replies for other
        // commands keep the what from obtainMessage and reach the handler's default branch.
        if ((msgWhat == 1)||(msgWhat == 2)) {
            msg.what = 1;
            msg.obj = data;
            messageHandler.sendMessage(msg);
            return;
        }
        if ("VoteSection".equals(cmdName)) {
            if ("0000".equals(data.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 1;
            }

        }
        msg.obj = data;
        messageHandler.sendMessage(msg);
    }

}
