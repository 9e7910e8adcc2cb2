/*
 * Shows one vote area: its cover picture, subtitle, follow, vote and signup counts, a grid of
 * applicants, a keyword search box and links to the area's home screen, its ranking and a share
 * dialog. setupView fills the header from voteArea and requests the applicant list, onResume
 * requests fresh counts, and tapping an applicant's left button submits a vote. Each of the three
 * requests goes through serverDao with this activity as the listener. serverDaoRequestListener
 * turns each reply into a message code, and messageHandler dismisses the loading dialog and then
 * updates the grid or the counts, or shows a toast. voteArea, selectedSchool, serverDao, userInfo,
 * loadingDialog and the view fields must be set before setupView or any request runs.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ApplicantAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 投票活动：参赛者列表、投票与搜索
 * 
 */
public class VoteActivityActivity extends BaseActivity implements
		ApplicantAdapter.OnApplicantClickListener, IServerDaoRequestListener {

	FrameLayout mainLayout;
	NoScrollGridView gridView;

	ImageView intro_img;
	TextView intro_tv;
	EditText edt_search;
	TextView follownum_tv;
	TextView votenum_tv;
	TextView signupnum_tv;

	VoteareaBean voteArea;

	SelectedSchoolEntity selectedSchool;
	ServerDao serverDao;
	UserInfoEntity userInfo;
	LoadingDialog loadingDialog;

	private ApplicantAdapter adapter;
	private List<ApplicantBean> applicants;

	/**
	 * Created with the activity, so handleMessage runs on the main thread, where the grid and text
	 * views may be changed. Its codes are 1001 for the applicant list, 1002 for the counts and 1
	 * for a toast of the server's ErrorMessage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mData = (Map<String, Object>) msg.obj;
			// Every message dismisses the loading dialog, including count refreshes that no vote
			// started.
			loadingDialog.cancelDialog();
			switch (msg.what) {
			case 1001:
				if (mData != null) {
					showContent();
					List<Map<String, Object>> nameList = (List<Map<String, Object>>) mData
							.get("NameList");
					bindApplicants(nameList);
				}
				break;
			case 1002:
				if (mData != null) {
					List<Map<String, Object>> results = (List<Map<String, Object>>) mData
							.get("Votelist");
					updateVoteCounts(results);
				}
				break;
			case 1:
				if (mData != null) {
					String errorMessage = String
							.valueOf(mData.get("ErrorMessage"));
					showContent();
					StringUtils.showToast(errorMessage);
				}
				break;
			}
		}
	};

	@Override
	protected void onRefresh() {
	}

	void home_layout() {
		// Closes this screen after opening the area's home screen, so pressing back does not
		// return here.
		ActivityDetailActivity_.newBuilder(this).withVoteArea(voteArea).start();
		finish();
	}

	void top_layout() {
		TopRankingActivity_.newIntentBuilder_(this).withVoteArea(voteArea).start();
	}

	void search_btn() {
		String content = edt_search.getText().toString();
		// An empty keyword shows a prompt toast instead of opening the search screen.
		if (StringUtils.isEmpty(content)) {
			StringUtils.showToast("请输入关键字");
		} else {
			VoteSearchActivity_.intent(this).voteArea(voteArea).searchStr(content).start();
		}
	}

	void left_btn() {
		finish();
	}

	void share() {
		ShareModel model = new ShareModel();
		// Only the first picture is shared, and only when the list has one; the area's title and
		// subtitle become the share title and text.
		if (voteArea.listPic != null && voteArea.listPic.size() > 0) {
			model.setImageUrl(voteArea.listPic.get(0));
		}
		model.setTitle(voteArea.title);
		model.setText(voteArea.subtitle);
		ShareHelper.showShareDialog(this, null, false, model);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundExecutor.cancelAll("VoteList", true);
		BackgroundExecutor.cancelAll("Votepost", true);
		BackgroundExecutor.cancelAll("VoteDetail_num", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVoteCount();
	}

	void setupView() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		showVoteInfo();

		// The adapter starts with no items, and bindApplicants fills it once the list arrives.
		adapter = new ApplicantAdapter(this, null, R.layout.item_voteactivity);
		adapter.setListener(this);
		gridView.setAdapter(adapter);

		loadVoteList();
	}

	private void bindApplicants(List<Map<String, Object>> results) {
		// A null or empty reply leaves the previous grid contents in place.
		if (results != null && results.size() != 0) {
			applicants = new ArrayList<ApplicantBean>();
			for (Map<String, Object> map : results) {
				ApplicantBean applicant = new ApplicantBean();
				// String.valueOf turns a missing key into the text "null", so an absent field
				// shows up as that text rather than causing a failure.
				applicant.nameid = String.valueOf(map.get("Vote_nameid"));
				applicant.userid = String.valueOf(map.get("Vote_userid"));
				applicant.userno = String.valueOf(map.get("Vote_userno"));
				applicant.name = String.valueOf(map.get("Vote_name"));
				applicant.phone = String.valueOf(map.get("Vote_phone"));
				applicant.idno = String.valueOf(map.get("Vote_idno"));
				applicant.address = String.valueOf(map.get("Vote_address"));
				applicant.explain = String.valueOf(map.get("Vote_explain"));
				applicant.entertime = String.valueOf(map.get("Vote_entertime"));
				applicant.votenum = String.valueOf(map.get("Vote_votenum"));
				applicant.stopexp = String.valueOf(map.get("Vote_stopexp"));
				applicant.ranking = String.valueOf(map.get("Vote_ranking"));

				ArrayList<Map<String, Object>> pics = (ArrayList<Map<String, Object>>) map
						.get("Vote_listpic");
				// Each picture entry is a map read through its "Pic" key; without a "Vote_listpic"
				// list, listpic stays as ApplicantBean created it.
				if (pics != null) for (Map<String, Object> pic : pics) {
					applicant.listpic.add(String.valueOf(pic.get("Pic")));
				}
				applicants.add(applicant);
			}
			// Replaces the adapter's items as a whole and redraws the grid.
			adapter.items = applicants;
			adapter.notifyDataSetChanged();
		}
	}

	private void showVoteInfo() {
		if (voteArea.listPic != null && voteArea.listPic.size() > 0) {
			ImageLoader.getInstance(this).load(voteArea.listPic.get(0),
					intro_img);
		}
		intro_tv.setText(voteArea.subtitle);
		follownum_tv.setText(voteArea.follownum);
		votenum_tv.setText(voteArea.votenum);
		signupnum_tv.setText(voteArea.signupnum);
	}

	@Override
	public void onLeftClick(ApplicantBean applicant) {
		// The left button of an item casts a vote, and the dialog stays up until a reply message
		// reaches messageHandler.
		loadingDialog.showWithMessage("数据提交中~");
		submitVote(applicant);
	}

	@Override
	public void onRightClick(ApplicantBean applicant) {
		VoteDetailActivity_.intent(this).voteArea(voteArea).applicant(applicant).start();
	}

	@Override
	public void onDetailClick(ApplicantBean applicant) {
		VoteDetailActivity_.intent(this).voteArea(voteArea).applicant(applicant).start();
	}

	void submitVote(ApplicantBean applicant) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The JUDGEMETHOD value is the same string that serverDaoRequestListener compares
		// requestName with and that onDestroy cancels tasks by.
		parameters.put("JUDGEMETHOD", "Votepost");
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

	void loadVoteCount() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("JUDGEMETHOD", "VoteDetail_num");
		parameters.put("School_id", selectedSchool.schoolId);
		parameters.put("Vote_id", voteArea.id);
		TagLogger.getInstance("INFO").info("" + parameters.toString());
		serverDao.ServerRequestCallback(parameters, this);
	}

	void loadVoteList() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("JUDGEMETHOD", "VoteList");
		parameters.put("School_id", selectedSchool.schoolId);
		parameters.put("Vote_id", voteArea.id);
		TagLogger.getInstance("INFO").info("" + parameters.toString());
		serverDao.ServerRequestCallback(parameters, this);
	}

	protected void updateVoteCounts(List<Map<String, Object>> results) {
		// Reads only the first entry. For example, a Votelist of [{Vote_signupnum: 12,
		// Vote_follownum: 30, Vote_votenum: 85}] stores and shows "12", "30" and "85", so the
		// voteArea passed on to other screens carries the new counts.
		if (results != null && results.size() > 0) {
			voteArea.signupnum = String.valueOf(results.get(0).get(
					"Vote_signupnum"));
			voteArea.follownum = String.valueOf(results.get(0).get(
					"Vote_follownum"));
			voteArea.votenum = String
					.valueOf(results.get(0).get("Vote_votenum"));

			follownum_tv.setText(voteArea.follownum);
			votenum_tv.setText(voteArea.votenum);
			signupnum_tv.setText(voteArea.signupnum);
		}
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
			// A list reply with ErrorCode "0000" becomes 1001; any other code becomes 1, so its
			// ErrorMessage is shown.
			if ("VoteList".equals(requestName)) {
				if ("0000".equals(mData.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			} else if ("Votepost".equals(requestName)) {
				if ("0000".equals(mData.get("ErrorCode"))) {
					// After a successful vote, both the list and the counts are requested again,
					// and code 1 still shows the server's ErrorMessage as a toast.
					loadVoteList();
					loadVoteCount();
					msg.what = 1;
				} else {
					msg.what = 1;
				}
			} else if ("VoteDetail_num".equals(requestName)) {
				if ("0000".equals(mData.get("ErrorCode"))) {
					msg.what = 1002;
				} else {
					// Code 2 matches no case in messageHandler, so a failed count request only
					// dismisses the dialog.
					msg.what = 2;
				}
			}
			// For a requestName that matches none of the three, the message keeps what 0 from
			// obtainMessage; no case matches it, so only the dialog is dismissed.
			msg.obj = mData;
			messageHandler.sendMessage(msg);
		}
	}

}
