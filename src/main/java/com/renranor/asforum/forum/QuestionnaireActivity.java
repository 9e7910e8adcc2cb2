/*
 * Lists questionnaires and sends the user to either a result view or a detail view. On each
 * onResume it shows progress and asks the server for "QuestionList". Like the record screen, it
 * hands the response to a Handler, which either fills the adapter or shows the error. Tapping a
 * row calls openQuestion, which picks the screen from question_state. The add button opens
 * AddQuestionnaireActivity with the current sectionId.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.QuestionnaireAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireActivity extends BaseActivity implements
		IServerDaoRequestListener {

	ListView listView;
	FrameLayout mainLayout;

	ServerDao serverDao;

	private List<QuestionnaireBean> questions;
	private QuestionnaireAdapter adapter;

	String sectionId;

	/**
	 * Handler bound to the creating thread, so adapter updates and message display run there and
	 * not on the server callback thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> param = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			// showContent runs before the error message so the progress state set in onResume is
			// cleared on failure too.
			case 1:
				if (param != null) {
					String error = String.valueOf(param.get("ErrorMessage"));
					showContent();
					StringUtils.showMessage(error);
				}
				break;
			case 1001:
				if (param != null) {
					showContent();
					List<Map<String, Object>> list = (List<Map<String, Object>>) param
							.get("Questionlist");
					parseQuestions(list);
				}
				break;
			}
		}
	};

	/**
	 * A null or empty list clears the adapter, so no previous items stay on screen.
	 */
	private void parseQuestions(List<Map<String, Object>> list) {
		questions = new ArrayList<QuestionnaireBean>();
		if (list == null || list.size() <= 0) {
			adapter.items = questions;
			adapter.notifyDataSetChanged();
			return;
		}
		for (Map<String, Object> question : list) {
			QuestionnaireBean questionBean = new QuestionnaireBean();
			// String.valueOf turns a missing key into the text "null", so absent fields appear as
			// that word rather than as a null reference.
			questionBean.id = String.valueOf(question.get("Question_id"));
			questionBean.title = String.valueOf(question.get("Question_title"));
			questionBean.content = String.valueOf(question
					.get("Question_content"));
			questionBean.time = String.valueOf(question.get("Question_time"));
			questionBean.authorid = String.valueOf(question
					.get("Question_authorid"));
			questionBean.authorname = String.valueOf(question
					.get("Question_authorname"));
			questionBean.type = String.valueOf(question.get("Question_type"));
			questionBean.clicknum = String.valueOf(question
					.get("Question_clicknum"));
			questionBean.joinnum = String.valueOf(question
					.get("Question_joinnum"));
			questionBean.question_state = String.valueOf(question
					.get("Question_state"));
			questions.add(questionBean);
		}
		adapter.items = questions;
		adapter.notifyDataSetChanged();
	}

	void finishPage() {
		this.finish();
	}

	void openQuestion(QuestionnaireBean question) {
		// State "1" opens the answer records for the question; any other value, null included,
		// opens the detail screen.
		if ("1".equals(question.question_state)) {
			QuestionRecordActivity_.newBuilder(this).setQuestionId(question.id)
					.start();
		} else {
			QuestionnaireDetailActivity_.intentBuilder(this).setQuestionnaire(question)
					.start();
		}
	}

	void openAddQuestionnaire() {
		// Passes the sectionId read from the intent, which may be null if the extra was missing.
		AddQuestionnaireActivity_.intentBuilder(this).withSectionId(sectionId).start();
	}

	@Override
	protected void onRefresh() {
	}

	/**
	 * Unlike the record screen this sends no request, because onResume does that on each visit.
	 */
	void setUpViews() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);

		adapter = new QuestionnaireAdapter(this, questions,
				R.layout.item_questionnaire);
		listView.setAdapter(adapter);
	}

	/**
	 * The request carries only the method name, so the list is not filtered by sectionId.
	 */
	void requestQuestions() {
		Map<String, Object> requestParam = new HashMap<String, Object>();
		requestParam.put("JUDGEMETHOD", "QuestionList");
		TagLogger.getInstance("INFO").info("" + requestParam.toString());
		serverDao.ServerRequestCallback(requestParam, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// "Question" matches the task id used to schedule requestQuestions, so a pending list
		// request is cancelled with the activity.
		BackgroundExecutor.cancelAll("Question", true);
	}

	@Override
	public void serverDaoRequestListener(final Map<String, Object> map,
			String method, int result) {
		TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
		Message msg = handler.obtainMessage();
		// Result codes 1 and 2 go straight to the error case with the raw map.
		if (result == 1 || result == 2) {
			msg.what = 1;
			msg.obj = map;
			handler.sendMessage(msg);
			return;
		}
		// Only the "QuestionList" method sets a case; other methods leave what at 0, and the
		// handler ignores that.
		if ("QuestionList".equals(method)) {
			if ("0000".equals(map.get("ErrorCode"))) {
				msg.what = 1001;
			} else {
				msg.what = 1;
			}
		}
		msg.obj = map;
		handler.sendMessage(msg);
	}

	/**
	 * Requests again on every resume, so returning from the add or detail screens reloads the
	 * list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showProgress();
		requestQuestions();
	}
}
