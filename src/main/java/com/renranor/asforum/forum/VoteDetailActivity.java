/*
 * Shows one applicant of a vote area: the area's cover picture and subtitle, and the applicant's
 * number, name, ranking, vote count and pictures. Buttons let the user vote, share, close, or jump
 * to the area's home screen or ranking. vote shows a loading dialog and sends a Votepost request
 * through serverDao. serverDaoRequestListener maps the reply to a message code, and messageHandler
 * dismisses the dialog and toasts the server's ErrorMessage. voteArea, applicant and the
 * collaborator fields must be set before setupView runs.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.PreviewImageAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.ApplicantBean;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.share.ShareHelper;
import com.renranor.asforum.share.ShareModel;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 报名参赛者详情
 * 
 */
public class VoteDetailActivity extends BaseActivity implements
		 IServerDaoRequestListener {

	ImageView intro_img;
	TextView intro_tv;
	NoScrollGridView gridView;

	TextView votenum_tv;
	TextView ranking_tv;
	TextView name_tv;
	TextView schoolid_tv;

	VoteareaBean voteArea;
	ApplicantBean applicant;

	SelectedSchoolEntity selectedSchool;
	UserInfoEntity userInfo;
	ServerDao serverDao;
	LoadingDialog loadingDialog;

	private PreviewImageAdapter adapter;

	/**
	 * Created with the activity, so it runs on the main thread. Codes 1001 (vote accepted) and 1
	 * (failure or error state) both toast the ErrorMessage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mData = (Map<String, Object>) msg.obj;
			loadingDialog.cancelDialog();
			switch (msg.what) {
			case 1001:
				if (mData != null) {
					String errorMessage = String
							.valueOf(mData.get("ErrorMessage"));
					StringUtils.showToast(errorMessage);
				}
				break;
			case 1:
				if (mData != null) {
					String errorMessage = String
							.valueOf(mData.get("ErrorMessage"));
					StringUtils.showToast(errorMessage);
				}
				break;
			}
		}
	};
	
	void left_btn() {
		finish();
	}

	void close() {
		finish();
	}

	void vote() {
		loadingDialog.showWithMessage("数据上传中~");
		submitVote();
	}

	void share() {
		ShareModel model = new ShareModel();
		if (applicant.listpic != null && applicant.listpic.size() > 0) {
			model.setImageUrl(applicant.listpic.get(0));
		}
		model.setTitle(applicant.name);
		// Example: userno 7, ranking 3 and votenum 120 give the text "7号-第3名 120票".
		model.setText(applicant.userno+"号-第"+applicant.ranking+"名 "+applicant.votenum+"票");
		ShareHelper.showShareDialog(this, null, false,model);
	}

	void home_layout() {
		ActivityDetailActivity_.newBuilder(this).withVoteArea(voteArea).start();
		// Closes this screen after opening the area's home screen, so pressing back does not
		// return here.
		finish();
	}

	void top_layout() {
		TopRankingActivity_.newIntentBuilder_(this).withVoteArea(voteArea).start();
	}
	
	@Override
	protected void onRefresh() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an unfinished vote task by its "Votepost" id.
		BackgroundExecutor.cancelAll("Votepost", true);
	}

	void setupView() {
		showApplicantInfo();

		// The picture grid reads its items directly from applicant.listpic.
		adapter = new PreviewImageAdapter(this, applicant.listpic, R.layout.item_votedetail);
		gridView.setAdapter(adapter);

	}

	private void showApplicantInfo() {
		if (voteArea.listPic != null && voteArea.listPic.size() > 0) {
			ImageLoader.getInstance(this).load(voteArea.listPic.get(0),
					intro_img);
		}
		intro_tv.setText(voteArea.subtitle);
		// The applicant's number is shown in schoolid_tv.
		schoolid_tv.setText(applicant.userno);
		name_tv.setText(applicant.name);
		ranking_tv.setText(applicant.ranking);
		votenum_tv.setText(applicant.votenum);
	}

	void submitVote() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("JUDGEMETHOD", "Votepost");
		// JUDGEMETHOD matches the requestName checked in serverDaoRequestListener and the task id
		// cancelled in onDestroy.
		parameters.put("Userid", userInfo.userId);
		parameters.put("Session", userInfo.session);
		parameters.put("Vote_id", voteArea.id);
		parameters.put("Vote_nameid", applicant.nameid);
		parameters.put("School_id", selectedSchool.schoolId);
		// 日志中不输出会话凭证
		Map<String, Object> loggedParameters = new HashMap<String, Object>(parameters);
		loggedParameters.remove("Session");
		TagLogger.getInstance("INFO").info("" + loggedParameters.toString());
		serverDao.ServerRequestCallback(parameters, this);
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> mData,
			String requestName, int state) {
		TagLogger.getInstance("serverDaoRequestListener").info(
				"" + mData.toString());

		Message msg = messageHandler.obtainMessage();
		// 状态 1、2 直接按错误消息处理
		if (state == 1
				|| state == 2) {
			msg.what = 1;
			msg.obj = mData;
			messageHandler.sendMessage(msg);
		} else {
			// Only Votepost replies are mapped; any other requestName leaves what at 0, which the
			// handler ignores apart from dismissing the dialog.
			if ("Votepost".equals(requestName)) {
				if ("0000".equals(mData.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			}
			msg.obj = mData;
			messageHandler.sendMessage(msg);
		}
	}

}
