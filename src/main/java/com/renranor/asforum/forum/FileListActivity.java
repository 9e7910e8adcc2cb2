/*
 * Shows the dossier files filed under a pair of category ids for the selected school. initView
 * sets the title, builds the adapter and sends a "DossierList" request. The reply reaches
 * serverDaoRequestListener and is turned into a Handler message. On success, parseDocuments maps
 * each returned entry to a DocumentBean and refreshes the list; a failure shows the server's
 * message through showError. openDocument launches FolderDetailActivity_ with the chosen bean and
 * its id.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.DocumentAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListActivity extends BaseActivity implements
		IServerDaoRequestListener {
	ServerDao serverDao;
	String title, oneId, twoId;
	TextView titleView;

	FrameLayout mainfram;

	SelectedSchoolEntity schoolEntity;

	void initView() {
		// The adapter is attached before loadDocuments runs, so the reply has a list to fill.
		titleView.setText(title);
		inflater = getLayoutInflater();
		setMainView(mainfram);
		adapter = new DocumentAdapter(this, documents,
				R.layout.item_androidlist);
		listView.setAdapter(adapter);
		loadDocuments();
	}

	ListView listView;
	private List<DocumentBean> documents;
	private DocumentAdapter adapter;

	// 获取资料
	void loadDocuments() {
		// The request is filtered by both category ids and the selected school's id.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("JUDGEMETHOD", "DossierList");
		paramMap.put("Dossier_oneid", oneId);
		paramMap.put("Dossier_twoid", twoId);
		paramMap.put("School_id", schoolEntity.schoolId);
		Log.i("INFO", "卷宗列表： " + paramMap.toString());
		serverDao.ServerRequestCallback(paramMap, this);
	}

	void openDocument(DocumentBean document) {
		// Passes both the whole bean and its id as separate extras to the detail screen.
		FolderDetailActivity_.builder(this).withDocumentBean(document).withDocumentId(document.id).start();
	}

	void closeActivity() {
		finish();
	}

	@Override
	protected void onRefresh() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued or running tasks with the id "DossierList"; true lets a running one be
		// interrupted.
		BackgroundExecutor.cancelAll("DossierList", true);
	}

	// 联网回调接口
	@Override
	public void serverDaoRequestListener(Map<String, Object> dataMap,
			String judgeMethod, int flag) {
		TagLogger.getInstance("serverDaoRequestListener").info(
				dataMap.toString());
		// Flags 1 and 2, or an ErrorCode other than "0000", become what 1; "0000" becomes 1001. A
		// reply for another judgeMethod keeps what at 0, which the handler ignores.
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
			if ("DossierList".equals(judgeMethod)) {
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

	// 定义一个handler变量
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj; // 获取msg中的信息
			// On 1001 the content view is shown before parsing; on 1, a missing ErrorMessage turns
			// into the text "null" through String.valueOf.
			switch (msg.what) {
			case 1001:
				if (map != null) {
					showContent();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> array = (List<Map<String, Object>>) map
							.get("Dossierfilelist");
					parseDocuments(array);
				}
				break;
			case 1:
				if (map != null) {
					String message = String.valueOf(map.get("ErrorMessage"));
					showError(message);
				}
				break;
			}
		}
	};

	private void parseDocuments(List<Map<String, Object>> array) {
		// A fresh list replaces the previous one each time, so reloading does not append
		// duplicates.
		documents = new ArrayList<DocumentBean>();
		DocumentBean document;
		for (Map<String, Object> object : array) {
			document = new DocumentBean();
			// String.valueOf turns any missing field into the text "null" rather than a null
			// reference.
			document.id = String.valueOf(object.get("File_id"));
			document.imgUrl = String.valueOf(object.get("File_pic"));
			document.nameid = String.valueOf(object.get("File_nameid"));
			document.name = String.valueOf(object.get("File_name"));
			// An empty file name is replaced with a fixed placeholder label meaning "unknown".
			if (StringUtils.isEmpty(document.name)) {
				document.name = "未知";
			}
			document.title = String.valueOf(object.get("File_title"));
			document.subtitle = String.valueOf(object.get("File_subtitle"));
			document.time = String.valueOf(object.get("File_time"));
			document.content = String.valueOf(object.get("File_content"));
			document.files = (ArrayList) object.get("File_files");
			document.picfiles = (ArrayList) object.get("File_files_pic");
			document.url = String.valueOf(object.get("File_url"));
			document.type = String.valueOf(object.get("File_type"));
			document.uplodnum = String.valueOf(object.get("File_uplodnum"));
			documents.add(document);
		}
		// The adapter is pointed at the new list before notifying, so the view redraws from the
		// parsed entries.
		adapter.items = documents;
		adapter.notifyDataSetChanged();
	}
}
