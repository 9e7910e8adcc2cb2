/*
 * Searches applicants within one vote area and lets the user vote for them or open their details.
 * setupViews puts the initial term into the search box and fires the first search.
 * searchApplicants and submitVote send parameter maps through serverDao, whose replies return to
 * serverDaoRequestListener as a command name and data map. That callback turns each reply into a
 * Message code for messageHandler, which fills the grid or shows an error or toast, and onDestroy
 * cancels background tasks by the ids the subclass gives these requests.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ApplicantAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.ApplicantBean;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteSearchActivity
    extends BaseActivity
    implements ApplicantAdapter.OnApplicantClickListener, IServerDaoRequestListener
{

    /**
     * None of these is assigned in this class; VoteSearchActivity_ injects the services and
     * dialog, reads voteArea and searchStr from the intent and binds the three views before
     * setupViews runs.
     */
    String searchStr;
    VoteareaBean voteArea;
    FrameLayout mainLayout;
    EditText searchEdit;
    GridView gridView;
    SelectedSchoolEntity selectedSchool;
    ServerDao serverDao;
    UserInfoEntity loginInfo;
    LoadingDialog progressDialog;
    private ApplicantAdapter adapter;
    private List<ApplicantBean> applicants;
    /**
     * Created with the activity, so messages are handled on that thread, where views may be
     * changed. Code 1001 carries search results, 1 an error for the error view, and 1002 a vote
     * reply shown as a toast.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> map;
            map = (Map<String, Object>) msg.obj;
            // Every reply closes the loading dialog, including search replies, for which it may
            // never have been opened.
            progressDialog.cancelDialog();
            switch (msg.what) {
                case 1001:
                    if (map!= null) {
                        showContent();
                        // A missing NameList gives null, which bindApplicants treats like an empty
                        // list and clears the grid.
                        List<Map<String, Object>> nameList = ((List<Map<String, Object>>) map.get("NameList"));
                        bindApplicants(nameList);
                    }
                    break;

                case 1:
                    if (map!= null) {
                        String ErrorMessage = String.valueOf(map.get("ErrorMessage"));
                        showError(ErrorMessage);
                    }
                    break;

                case 1002:
                    if (map!= null) {
                        String ErrorMessage = String.valueOf(map.get("ErrorMessage"));
                        StringUtils.showToast(ErrorMessage);
                    }

                default:
                    break;
            }
        }

    }
    ;

    @Override
    protected void onRefresh() {
    }

    /**
     * Builds the VoteSearch request for the current area and school. The subclass override runs
     * this as a background task, so even the first call from setupViews goes through it.
     */
    void searchApplicants(String searchText) {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "VoteSearch");
        params.put("Vote_id", voteArea.id);
        params.put("Searchtext", searchText);
        params.put("School_id", selectedSchool.schoolId);
        TagLogger tagLogger = TagLogger.getInstance("INFO");
        tagLogger.info("" + params.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    void setupViews() {
        // setMainView needs the bound mainLayout, so this must run after the views are found. The
        // adapter starts with no items until the first search reply fills it.
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        searchEdit.setText(searchStr);
        adapter = new ApplicantAdapter(this, null, R.layout.item_voteactivity);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        // Searches with searchStr as given, without the empty check that onSearch applies, so a
        // launch with no term still sends a request.
        searchApplicants(searchStr);
    }

    @Override
    public void onDetailClick(ApplicantBean date) {
        VoteDetailActivity_.intent(this).voteArea(voteArea).applicant(date).start();
    }

    /**
     * Votes for one applicant with the stored user id and session; the reply comes back as command
     * Votepost and ends as a toast.
     */
    void submitVote(ApplicantBean applicant) {
        Map<String, Object> params = new HashMap<>();
        params.put("JUDGEMETHOD", "Votepost");
        params.put("Userid", loginInfo.userId);
        params.put("Session", loginInfo.session);
        params.put("Vote_id", voteArea.id);
        params.put("Vote_nameid", applicant.nameid);
        params.put("School_id", selectedSchool.schoolId);
        // The session token is masked in the logged copy
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.put("Session", "***");
        TagLogger tagLogger = TagLogger.getInstance("INFO");
        tagLogger.info("" + logParams.toString());
        serverDao.ServerRequestCallback(params, this);
    }

    void onSearch() {
        String searchText = searchEdit.getText().toString();
        // An empty box only shows a toast prompt and sends no request.
        if (StringUtils.isEmpty(searchText)) {
            StringUtils.showToast("请输入关键字");
        }
        else {
            showContent();
            searchApplicants(searchText);
        }
    }

    void onBack() {
        finish();
    }

    @Override
    public void onLeftClick(ApplicantBean date) {
        // The handler closes this dialog when the next reply for this activity arrives.
        progressDialog.showWithMessage("数据提交中~");
        submitVote(date);
    }

    @Override
    public void onRightClick(ApplicantBean date) {
        VoteDetailActivity_.intent(this).voteArea(voteArea).applicant(date).start();
    }

    private void bindApplicants(List<Map<String, Object>> ds) {
        // A null or empty list sets the adapter items to null, so the grid shows nothing from an
        // earlier search.
        if (ds == null || (ds.size() == 0)) {
            adapter.items = null;
            adapter.notifyDataSetChanged();
            return;
        }
        applicants = new ArrayList<>();
        for (Map<String, Object> item : ds) {
            ArrayList<Map> picList = null;
            ApplicantBean applicant = new ApplicantBean();
            // String.valueOf turns a missing key into the text "null", so an entry without
            // Vote_phone gets phone "null" rather than a null field.
            applicant.nameid = String.valueOf(item.get("Vote_nameid"));
            applicant.userid = String.valueOf(item.get("Vote_userid"));
            applicant.userno = String.valueOf(item.get("Vote_userno"));
            applicant.name = String.valueOf(item.get("Vote_name"));
            applicant.phone = String.valueOf(item.get("Vote_phone"));
            applicant.idno = String.valueOf(item.get("Vote_idno"));
            applicant.address = String.valueOf(item.get("Vote_address"));
            applicant.explain = String.valueOf(item.get("Vote_explain"));
            applicant.entertime = String.valueOf(item.get("Vote_entertime"));
            applicant.votenum = String.valueOf(item.get("Vote_votenum"));
            applicant.stopexp = String.valueOf(item.get("Vote_stopexp"));
            applicant.ranking = String.valueOf(item.get("Vote_ranking"));
            // Each picture entry is a map, and only its Pic value is kept; an entry without
            // Vote_listpic adds no pictures.
            picList = ((ArrayList<Map>)(ArrayList) item.get("Vote_listpic"));
            if (picList != null) for (Map item1 : picList) {
                applicant.listpic.add(String.valueOf(item1.get("Pic")));
            }
            applicants.add(applicant);
        }
        adapter.items = applicants;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These ids match the task names the subclass gives its background requests; true asks to
        // interrupt tasks already running.
        BackgroundExecutor.cancelAll("VoteSearch", true);
        BackgroundExecutor.cancelAll("Votepost", true);
    }

    @Override
    public void serverDaoRequestListener(final Map<String, Object> data, final String cmdName, int msgWhat) {
        Message msg;
        TagLogger tagLogger = TagLogger.getInstance("serverDaoRequestListener");
        tagLogger.info(data.toString());
        msg = messageHandler.obtainMessage();
        // msgWhat 1 or 2 from serverDao is reported as code 1 whatever the command. Otherwise
        // VoteSearch maps ErrorCode "0000" to 1001 and anything else to 1, while Votepost gets
        // 1002 in both cases, so its ErrorMessage is shown either way. Other command names keep
        // the what that obtainMessage returned and reach the handler's default branch.
        if ((msgWhat == 1)||(msgWhat == 2)) {
            msg.what = 1;
            msg.obj = data;
            messageHandler.sendMessage(msg);
            return;
        }
        if ("VoteSearch".equals(cmdName)) {
            if ("0000".equals(data.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 1;
            }

        }
        if ("Votepost".equals(cmdName)) {
            if ("0000".equals(data.get("ErrorCode"))) {
                msg.what = 1002;
            } else {
                msg.what = 1002;
            }

        }
        msg.obj = data;
        messageHandler.sendMessage(msg);
    }

}
