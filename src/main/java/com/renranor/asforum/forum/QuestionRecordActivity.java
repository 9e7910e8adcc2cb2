/*
 * Shows the answer statistics for one questionnaire question. setUpViews attaches an adapter and
 * asks the server for "QuestionRecords" with the stored questionId. The server listener callback
 * turns the response into a Message, and the Handler applies it on the thread that created the
 * handler. On success, each answer becomes a QuestionRecordBean whose content lists every option
 * with its join count and ratio. On failure, the error text is shown. When the activity is
 * destroyed, any pending "QuestionRecords" background task is cancelled.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.QuestionAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.OptionRecordsBean;
import com.renranor.asforum.bean.QuestionRecordBean;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionRecordActivity extends BaseActivity implements
		IServerDaoRequestListener {

	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that built the
	 * activity; server callbacks reach the UI only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> param = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1:
				if (param != null) {
					String error = String.valueOf(param.get("ErrorMessage"));
					showError(error);
				}
				break;
			// Success code set by serverDaoRequestListener when the ErrorCode is "0000".
			case 1001:
				if (param != null) {
					showContent();
					List<Map<String, Object>> list = (List<Map<String, Object>>) param
							.get("QuestionList");
					parseRecords(list);
				}
				break;
			}
		}
	};

	ListView listView;
	FrameLayout mainLayout;

	ServerDao serverDao;

	private ArrayList<QuestionRecordBean> records;
	private QuestionAdapter adapter;

	String questionId;

	/**
	 * Builds a new list on each call and replaces adapter.items, so repeated responses do not pile
	 * up.
	 */
	private void parseRecords(List<Map<String, Object>> list) {
		records = new ArrayList<QuestionRecordBean>();
		for (Map<String, Object> item : list) {
			QuestionRecordBean questionBean = new QuestionRecordBean();
			questionBean.title = String.valueOf(item.get("Anwser_title"));
			List<Map<String, Object>> optionList = (List<Map<String, Object>>) item
					.get("Answerdetail");
			for (Map<String, Object> optionMap : optionList) {
				OptionRecordsBean optionBean = new OptionRecordsBean();
				optionBean.optionContent = String.valueOf(optionMap
						.get("Optioncontent"));
				optionBean.joinNum = String.valueOf(optionMap
						.get("Joinnum"));
				optionBean.radio = String.valueOf(optionMap.get("Radio"));
				questionBean.options.add(optionBean);
				// Example: option "Yes" with Joinnum 3 and Radio 50% appends "Yes[3人，50%]" plus a
				// newline to the bean's content.
				String optionSummary = optionBean.optionContent
						+ "[" + optionBean.joinNum + "人，"
						+ optionBean.radio + "]\n";
				questionBean.content += optionSummary;
			}
			records.add(questionBean);
		}
		// notifyDataSetChanged is needed because the adapter's items field is replaced directly
		// rather than through a setter.
		adapter.items = records;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRefresh() {
	}

	/**
	 * Requires listView and mainLayout to be bound already, because it dereferences listView and
	 * starts the request right away.
	 */
	void setUpViews() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);

		adapter = new QuestionAdapter(this, records,
				R.layout.item_questionrecord);
		listView.setAdapter(adapter);

		requestRecords();
	}

	void finishPage() {
		this.finish();
	}

	/**
	 * JUDGEMETHOD names the server method, and the same string comes back as the method argument
	 * of serverDaoRequestListener.
	 */
	void requestRecords() {
		Map<String, Object> requestParam = new HashMap<String, Object>();
		requestParam.put("JUDGEMETHOD", "QuestionRecords");
		requestParam.put("Question_id", this.questionId);
		TagLogger.getInstance("INFO").info("" + requestParam.toString());
		serverDao.ServerRequestCallback(requestParam, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tag must match the background task id used when requestRecords is scheduled, or the
		// pending request is not cancelled.
		BackgroundExecutor.cancelAll("QuestionRecords", true);
	}

	@Override
	public void serverDaoRequestListener(final Map<String, Object> map,
			String method, int result) {
		TagLogger.getInstance("serverDaoRequestListener").info(map.toString());
		Message msg = handler.obtainMessage();
		// Result codes 1 and 2 are reported as errors whatever the method.
		if (result == 1 || result == 2) {
			msg.what = 1;
			msg.obj = map;
			handler.sendMessage(msg);
			return;
		}
		// For any other method, what stays 0 as returned by obtainMessage, so the handler's switch
		// ignores the message.
		if ("QuestionRecords".equals(method)) {
			if ("0000".equals(map.get("ErrorCode"))) {
				msg.what = 1001;
			} else {
				msg.what = 1;
			}
		}
		msg.obj = map;
		handler.sendMessage(msg);
	}
}
