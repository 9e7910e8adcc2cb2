/*
 * Lets the user change the title and content of one note and send the change to the server.
 * fillViews copies the passed note into the two edit fields. submit checks the title, shows the
 * loading dialog and calls requestEdit, which builds an "EditNote" request for serverDao with this
 * activity as listener. The reply reaches serverDaoRequestListener, which turns it into a handler
 * message so that the dialog is closed and the outcome shown there. The subclass fills the view,
 * service and note fields before fillViews or submit can run.
 */
package com.renranor.asforum.usercenter.mynote;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.bean.MyNoteLeftBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class EditForumActivity extends Activity implements IServerDaoRequestListener{

	TextView typeText;
	View leftButton;
	View rightButton;
	TextView titleView;
	TextView rightText;
	EditText titleEdit;
	EditText contentEdit;
	ServerDao serverDao;
	LoadingDialog loadingDialog;
	UserInfoEntity userInfo;
	/**
	 * The note being edited: its id is sent as Noteid, and its title and content prefill the form.
	 */
	MyNoteLeftBean noteBean;
	// what 1 shows the error message, what 1001 closes the screen after a successful edit
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> mapsub = (Map<String, Object>) msg.obj;
			// Every message closes the loading dialog that submit opened, whatever its what value,
			// including ones the switch ignores.
			loadingDialog.cancelDialog();
			switch (msg.what) {
			case 1:
				if(mapsub != null)
					StringUtils.showToast(String.valueOf(mapsub.get("ErrorMessage")));
				break;			
			case 1001:
				// RESULT_OK tells a caller that started this screen for a result that the note was
				// changed.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};
	void fillViews(){
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		titleView.setText("编辑帖子");
		rightText.setText("确定");
		titleEdit.setText(noteBean.getTitle());
		contentEdit.setText(noteBean.getContent());
	}

	void submit(){
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Only the title is required; an empty content is sent as it is.
		if(StringUtils.isEmpty(title)){
			StringUtils.showToast("请添加标题！");
		}
		else{
			loadingDialog.showWithMessage("数据提交中...");
			requestEdit(title, content);
		}
	}
	void requestEdit(String title, String content){
		Map<String, Object> mapsub = new HashMap<String, Object>();
		mapsub.put("JUDGEMETHOD", "EditNote");
		mapsub.put("Userid", userInfo.userId);
		mapsub.put("Session", userInfo.session);
		mapsub.put("Noteid", noteBean.getId());
		mapsub.put("Content", content);
		mapsub.put("Title", title);
		// the session token is kept out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(mapsub);
		logMap.remove("Session");
		TagLogger.getInstance("INFO").info(logMap.toString());
		// The full map, session included, goes to the server; only the copy was trimmed for the
		// log.
		serverDao.ServerRequestCallback(mapsub,EditForumActivity.this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels tasks with the "EditNote" id, which is the id the subclass uses to run
		// requestEdit in the background.
		BackgroundExecutor.cancelAll("EditNote", true);
	}

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews of the generated subclass is satisfied.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	@Override
	public void serverDaoRequestListener(Map<String, Object> mapsub,
			String tag, int request) {
		Log.i("INFO", "mapsub: " + mapsub.toString());
		Message msg = handler.obtainMessage();
		// request codes 1 and 2 mean the request failed
		if (request == 1
				|| request == 2) {
			msg.what = 1;
		} else {
			// A success reply with any other tag leaves what at 0, so the handler only closes the
			// dialog.
			if("EditNote".equals(tag)){
				if ("0000".equals(mapsub.get("ErrorCode"))) {
					msg.what = 1001;
				}
				else {
					msg.what = 1;
				}
			}			
		}
		msg.obj = mapsub;
		handler.sendMessage(msg);
	}
}
