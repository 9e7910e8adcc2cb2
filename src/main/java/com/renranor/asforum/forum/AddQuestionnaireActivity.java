/*
 * Lets a user compose a questionnaire with a title, content, end time and a list of questions, and
 * posts it to the server. Questions come from AddQuestionnaireWindow and are numbered and appended
 * to the list the adapter shows; times come from DateTimePickerPopup. submit validates the input,
 * shows the loading dialog and calls submitQuestionnaire, which builds the "Addquestion" request.
 * The server's answer arrives in serverDaoRequestListener and is passed to a Handler that closes
 * the dialog, toasts the server message and finishes on success. The views, entities and DAO are
 * assigned by AddQuestionnaireActivity_ before these methods run.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.QuestionAdapter2;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.OptionBean;
import com.renranor.asforum.bean.QuestionBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.popup.DateTimePickerPopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DateUtils;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddQuestionnaireActivity extends BaseActivity implements
		IServerDaoRequestListener {
	UserInfoEntity userEntity;
	SelectedSchoolEntity schoolEntity;
	ServerDao serverDao;

	void closeActivity() {
		finish();
	}

	FrameLayout mainfram;
	NoScrollListView listView;
	EditText content_edt, title_edt;
	String section_id;
	private QuestionAdapter2 adapter;
	private List<QuestionBean> questions;
	private String startTime, endTime;

	/**
	 * The popup returns the time as yyyyMMddHHmmss; it is kept raw in startTime and shown
	 * converted to a year-month-day hour:minute label.
	 */
	void pickStartTime() {
		new DateTimePickerPopup(this, mainfram, true, true)
				.setConfirmListener(new DateTimePickerPopup.ConfirmListener() {
					@Override
					public void onConfirm(String time) {
						TagLogger.getInstance("").info(time);
						startTime = time;
						startTimeView.setText(DateUtils.convertFormat(time, "yyyyMMddHHmmss",
								"yyyy年MM月dd日 HH:mm"));
					}
				});
	}

	/**
	 * endTime is kept in the raw yyyyMMddHHmmss form because submitQuestionnaire sends it
	 * unchanged as Question_endtime.
	 */
	void pickEndTime() {
		new DateTimePickerPopup(this, mainfram, true, true)
				.setConfirmListener(new DateTimePickerPopup.ConfirmListener() {
					@Override
					public void onConfirm(String time) {
						TagLogger.getInstance("").info(time);
						endTime = time;
						endTimeView.setText(DateUtils.convertFormat(time, "yyyyMMddHHmmss",
								"yyyy年MM月dd日 HH:mm"));
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, hides the keyboard when the touch lands outside the focused view;
		// the event still goes to super, so the tap itself is not consumed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardHelper.isTouchOutside(v, ev)) {
				KeyboardHelper.hideViewKeyboard(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Checks run in order: title, content, end time, then at least one question. The first failure
	 * shows a toast and returns before the loading dialog appears.
	 */
	void submit() {
		String title = title_edt.getText().toString();
		String content = content_edt.getText().toString();
		if (StringUtils.isEmpty(title)) {
			StringUtils.showToast("请输入标题");
			return;
		}
		if (StringUtils.isEmpty(content)) {
			StringUtils.showToast("请输入问卷内容");
			return;
		}
		if (StringUtils.isEmpty(endTime)) {
			StringUtils.showToast("请选择结束时间");
			return;
		}
		if (adapter.getCount() == 0) {
			StringUtils.showToast("请添加题目");
			return;
		}
		// The dialog stays up until the handler cancels it on the server's reply.
		loadingDialog.showWithMessage("数据提交中~");

		submitQuestionnaire(title, content);
	}

	void submitQuestionnaire(String title, String content) {
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		// Each question becomes one map: Q_title is the number label plus the title, for example
		// "Q2：" followed by the title; Q_Qarray lists the option texts in order, and is empty for
		// a question with no options.
		for (QuestionBean question : adapter.items) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("Q_title", question.orderNum + question.title);
			data.put("Q_type", question.type);
			List<String> answers = new ArrayList<String>();
			for (OptionBean option : question.options) {
				answers.add(option.content);
			}
			data.put("Q_Qarray", answers);
			array.add(data);
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("JUDGEMETHOD", "Addquestion");
		paramMap.put("Userid", userEntity.userId);
		paramMap.put("Session", userEntity.session);
		paramMap.put("School_id", schoolEntity.schoolId);
		paramMap.put("Question_authorname", userEntity.nickName);
		paramMap.put("Question_title", title);
		paramMap.put("Question_content", content);
		paramMap.put("Section_id", section_id);
		paramMap.put("Question_endtime", endTime);
		paramMap.put("Question_question", array);
		// the session token is left out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(paramMap);
		logMap.remove("Session");
		TagLogger.getInstance("INFO").info(logMap.toString());
		// Passing this makes serverDaoRequestListener receive the reply.
		serverDao.ServerRequestCallback(paramMap, this);
	}

	@Override
	protected void onRefresh() {

	}

	TextView startTimeView;

	TextView endTimeView;

	void addQuestion() {
		new AddQuestionnaireWindow(this, mainfram)
				.setSubmitListener(new AddQuestionnaireWindow.QuestionnaireSubmitListener() {
					@Override
					public void onSubmit(QuestionBean question) {
						// The label comes from the count before adding: with two questions listed,
						// the new one becomes "Q3：". Labels are fixed when added and are not
						// renumbered.
						question.orderNum = "Q"
								+ (adapter.getCount() + 1) + "：";
						questions.add(question);
						// questions is the same list the adapter was built with, so this
						// assignment keeps items and questions pointing at one list.
						adapter.items = questions;
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Must run before addQuestion or submit, since both use adapter and questions.
	 */
	void initAdapter() {
		questions = new ArrayList<QuestionBean>();
		adapter = new QuestionAdapter2(this, questions,
				R.layout.item_addquestionnaire);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued or running tasks with the id "Addquestion"; true lets a running one be
		// interrupted.
		BackgroundExecutor.cancelAll("Addquestion", true);
	}

	// 联网回调接口
	@Override
	public void serverDaoRequestListener(Map<String, Object> dataMap,
			String judgeMethod, int flag) {
		TagLogger.getInstance("serverDaoRequestListener").info(
				dataMap.toString());
		// The reply is handed to the Handler so the dialog and toast work runs on the main thread.
		// Flags 1 and 2, or any ErrorCode other than "0000", become what 1; "0000" becomes 1001. A
		// reply for another judgeMethod keeps what at 0, which the handler only uses to cancel the
		// dialog.
		Message msg = handler.obtainMessage();
		switch (flag) {
		// flags 1 and 2: the request failed
		case 1:
		case 2:
			msg.what = 1;
			msg.obj = dataMap;
			handler.sendMessage(msg);
			break;
		default:
			if ("Addquestion".equals(judgeMethod)) {
				if ("0000".equals(dataMap.get("ErrorCode"))) {
					msg.what = 1001;
				} else
					msg.what = 1;
			}
			msg.obj = dataMap;
			handler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Shown by submit and cancelled by the handler for every message it receives.
	 */
	LoadingDialog loadingDialog;

	// 定义一个handler变量
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj; // 获取msg中的信息
			// Cancelled for every message before the switch, so the dialog never stays up after a
			// reply. On 1001 the server's message is shown and the screen closes; a null map
			// leaves it open.
			loadingDialog.cancelDialog();
			switch (msg.what) {
			case 1001:
				if (map != null) {
					StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
					finish();
				}
				break;
			case 1:
				if (map != null)
					StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
				break;
			}
		}
	};
}
