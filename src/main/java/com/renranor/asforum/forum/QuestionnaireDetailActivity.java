/*
 * Shows one questionnaire, records the user's answers and sends them back. setupViews builds the
 * adapter and starts requestQuestionnaire. The reply reaches serverDaoRequestListener, which posts
 * a Message to handler; on the detail reply, handler sets the title and calls bindQuestions.
 * Option taps come back from the adapter into selectOption, which keeps each QuestionBean's
 * selected, mineAnswer, answerList and option checked flags in step. submit checks that every
 * question is answered before submitAnswers turns the stored positions into option ids.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.NestedQuestionAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.OptionBean;
import com.renranor.asforum.bean.QuestionBean;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireDetailActivity extends BaseActivity implements IServerDaoRequestListener {

    /**
     * Read from the intent extras before setupViews runs; its id goes into both requests.
     */
    QuestionnaireBean questionnaire;

    NoScrollListView listView;

    TextView titleTv;

    FrameLayout mainLayout;

    ServerDao serverDao;

    UserInfoEntity userInfo;

    LoadingDialog loadingDialog;

    private List<QuestionBean> questions;


    /**
     * Needs listView and mainLayout already bound. The adapter starts with no data, so the list
     * fills only after the detail reply reaches bindQuestions.
     */
    void setupViews() {
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        adapter = new NestedQuestionAdapter(QuestionnaireDetailActivity.this,questions,R.layout.item_addquestionnaire);
        adapter.setListener(new NestedQuestionAdapter.OnOptionCheckedListener() {
            @Override
            public void onOptionChecked(int groupPosition,int childPosition) {
                selectOption(groupPosition,childPosition);
            }
        });
        listView.setAdapter(adapter);
        requestQuestionnaire();
    }


    private NestedQuestionAdapter adapter;


    /**
     * Single choice (type "1"): the first tap checks the option and stores its position in
     * mineAnswer. Later taps uncheck the stored option and check the new one, so tapping 2 then 0
     * leaves only 0 checked with mineAnswer 0, and tapping the checked option again keeps it
     * checked. Multiple choice keeps positions as strings in answerList: tapping 1, 3, 1 leaves
     * ["3"], and emptying the list clears selected.
     */
    void selectOption(int groupPosition,int childPosition){
        TagLogger.getInstance("INFO").info("groupPosition--:"+groupPosition+",childPosition--:"+childPosition);
        QuestionBean questionBean = adapter.getItem(groupPosition);
        // single choice
        if("1".equals(questionBean.type)){
            if(!questionBean.selected) {
                questionBean.selected = true;
                questionBean.options.get(childPosition).checked = true;
                questionBean.mineAnswer = childPosition;
            }else{
                questionBean.options.get(questionBean.mineAnswer).checked = false;
                questionBean.options.get(childPosition).checked = true;
                questionBean.mineAnswer = childPosition;
            }
        }else{ // multiple choice
            if(questionBean.answerList.contains(""+childPosition)){
                questionBean.options.get(childPosition).checked = false;
                questionBean.answerList.remove(""+childPosition);
                if(questionBean.answerList.size()<=0)
                    questionBean.selected = false;
            }else{
                questionBean.options.get(childPosition).checked = true;
                if(!questionBean.selected)
                    questionBean.selected = true;
                questionBean.answerList.add(""+childPosition);
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Built on the thread that constructs the activity, so posted replies are handled there. Every
     * message closes the loading dialog. 1001 shows the loaded questionnaire, 1 replaces the
     * content with the server's error text, 1002 toasts and closes the screen after a submit, and
     * 2 only toasts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            Map<String,Object> temp = (Map<String, Object>) msg.obj;
            loadingDialog.cancelDialog();
            switch (msg.what) {
                case 1001:
                    if(temp != null){
                        showContent();
                        String title = (String) temp.get("Question_title");
                        titleTv.setText(title);
                        List<Map<String,Object>> listData = (List<Map<String, Object>>) temp.get("Question_question");
                        bindQuestions(listData);

                    }
                    break;
                case 1:
                    if(temp != null){
                        String ErrorMessage = String.valueOf(temp.get("ErrorMessage"));
                        showError(ErrorMessage);
                    }
                    break;
                case 1002:{
                    if(temp != null){
                        StringUtils.showToast(String.valueOf(temp.get("ErrorMessage")));
                        finish();
                    }
                }
                break;
                case 2:{
                    if(temp != null){
                        StringUtils.showToast(String.valueOf(temp.get("ErrorMessage")));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Each question map becomes a QuestionBean, and each entry of its Q_Qarray becomes an
     * OptionBean in server order, so the positions selectOption stores index this order. Values
     * pass through String.valueOf, so a missing key becomes the text "null".
     */
    private void bindQuestions(List<Map<String, Object>> listData) {
        questions = new ArrayList<>();
        for(Map<String, Object> map: listData){
            QuestionBean questionBean = new QuestionBean();
            questionBean.id = String.valueOf(map.get("Q_id"));
            questionBean.title = String.valueOf(map.get("Q_title"));
            questionBean.type = String.valueOf(map.get("Q_type"));


            List<Map<String, Object>> optionList = (List<Map<String, Object>>) map.get("Q_Qarray");
            for(Map<String, Object> optionMap: optionList) {
                OptionBean optionBean = new  OptionBean();
                optionBean.id = String.valueOf(optionMap.get("Q_answerid"));
                optionBean.content = String.valueOf(optionMap.get("Q_answer"));
                questionBean.options.add(optionBean);
            }
            questions.add(questionBean);
        }
        TagLogger.getInstance("INFO").info(questions.toString());
        // Replaces the items of the existing adapter, so the option listener set in setupViews
        // stays attached.
        adapter.items = questions;
        adapter.notifyDataSetChanged();

    }


    void onBack(){
        finish();
    }

    /**
     * The dialog is shown before the check and cancelled again if a question is unanswered;
     * otherwise it stays up until handler closes it on the reply. position ends at the first
     * unanswered index, e.g. 1 when the second of three is unanswered, and the list scrolls there.
     * An empty list counts as complete.
     */
    void submit(){
        int position=0;
        boolean isAll = true;
        loadingDialog.showWithMessage("数据提交中~");
        List<QuestionBean> temp = adapter.items;
        // stop at the first question that has no answer yet
        for(QuestionBean questionBean:temp){
            if(!questionBean.selected) {
                isAll = false;
                break;
            }
            position++;
        }
        if(isAll){
            submitAnswers();
        }else{
            listView.setSelection(position);
            loadingDialog.cancelDialog();
            StringUtils.showToast("未完成");
        }

    }



    /**
     * JUDGEMETHOD uses the same string that the listener compares TAG against and that onDestroy
     * cancels.
     */
    void requestQuestionnaire(){
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("JUDGEMETHOD", "Questiondetail");
        paramMap.put("Question_id", questionnaire.id);
        TagLogger.getInstance("INFO").info(""+ paramMap.toString());
        serverDao.ServerRequestCallback(paramMap,QuestionnaireDetailActivity.this);
    }

    /**
     * Builds one entry per question with its Q_id and the ids of the chosen options under
     * all_option. Single choice sends the option at mineAnswer. Multiple choice maps each stored
     * position back to an id in tap order, e.g. answerList ["3","1"] sends option 3's id, then
     * option 1's. This relies on submit having confirmed every question is answered.
     */
    void submitAnswers(){
        List<Map<String,Object>> list = new ArrayList<>();
        for(QuestionBean questionBean:adapter.items){
            Map<String,Object> optionMap = new HashMap<>();
            optionMap.put("Q_id",questionBean.id);
            List<String> ids = new ArrayList<>();
            if(questionBean.type.equals("1")){
                ids.add(questionBean.options.get(questionBean.mineAnswer).id);
            }else{
                for(String i:questionBean.answerList){
                    ids.add(questionBean.options.get(Integer.valueOf(i)).id);
                }
            }
            optionMap.put("all_option",ids);
            list.add(optionMap);
        }


        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("JUDGEMETHOD", "QuestionWrite");
        paramMap.put("Question_id", questionnaire.id);
        paramMap.put("Userid", userInfo.userId);
        paramMap.put("Session", userInfo.session);
        paramMap.put("Q_list", list);
        // keep the session token out of the log
        Map<String, Object> logMap = new HashMap<String, Object>(paramMap);
        logMap.remove("Session");
        TagLogger.getInstance("INFO").info(""+ logMap.toString());
        serverDao.ServerRequestCallback(paramMap,QuestionnaireDetailActivity.this);
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * Cancels background tasks queued under the two ids the subclass uses, interrupting any that
     * are running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundExecutor.cancelAll("Questiondetail", true);
        BackgroundExecutor.cancelAll("QuestionWrite", true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> map, String TAG, int condition) {
        TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
        Message msg = handler.obtainMessage();
        if(condition == 1||condition==2){
            msg.what = 1;
            msg.obj = map;
            handler.sendMessage(msg);
        }
        else {
            if ("Questiondetail".equals(TAG)) {
                if("0000".equals(map.get("ErrorCode"))){
                    msg.what = 1001;
                }else{
                    msg.what = 1;
                }
            }
            else if("QuestionWrite".equals(TAG)){
                if("0000".equals(map.get("ErrorCode"))){
                    msg.what = 1002;
                }else{
                    msg.what = 2;
                }
            }
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }
}
