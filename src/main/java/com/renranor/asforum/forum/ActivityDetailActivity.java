/*
 * Shows one vote item, held in voteArea, and keeps its sign-up count current. Once the views are
 * bound, applyContentMode picks either a picture list or an HTML body from voteArea.type and fills
 * them in. Every onResume sends a VoteDetail_num request through serverDao. Its reply comes back
 * through serverDaoRequestListener, is turned into a Message and is handled on the main thread,
 * where a successful reply updates the counts. The share, sign-up and vote actions all read the
 * same voteArea.
 */
package com.renranor.asforum.forum;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.share.ShareHelper;
import com.renranor.asforum.share.ShareModel;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.HtmlImageGetter;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDetailActivity extends BaseActivity implements IServerDaoRequestListener {
	
	LinearLayout imageLayout;
	LinearLayout imageContainer;
	TextView subtitleView;
	TextView contentView;
	TextView titleView;
	TextView timeView ;
	TextView signupNumView ;
	
	VoteareaBean voteArea;
	
	ServerDao serverDao;
	
	SelectedSchoolEntity selectedSchool;
	
	
	/* 拼接图文详情 */
	private void fillViews(){
		titleView.setText(voteArea.title);
		timeView.setText(voteArea.time);
		signupNumView.setText(voteArea.signupnum);
		// Type "0" selects the picture layout: the subtitle plus one inflated image item per URL
		// in listPic, in list order, each showing empty_photo until it loads. Any other type
		// renders content as HTML instead.
		if("0".equals(voteArea.type)){
			subtitleView.setText(voteArea.subtitle);
			for (int i = 0; i < voteArea.listPic.size(); i++) {
				// inflater must already be set; applyContentMode assigns it just before calling
				// this method.
				View view = inflater.inflate(R.layout.item_imageview, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
				ImageLoader.getInstance(this).loadFitWidth(voteArea.listPic.get(i), R.drawable.empty_photo, imageView);
				imageContainer.addView(view);
			}
		}else{
			Drawable mDrawable = this.getResources().getDrawable(R.drawable.empty_photo);
			// Inline images in the HTML go through HtmlImageGetter, which receives the view to
			// redraw and empty_photo to show in the meantime. The tag handler is null, so unknown
			// tags get Html's default treatment.
			Spanned mSpan = Html.fromHtml(voteArea.content, new HtmlImageGetter(contentView, "/esun_msg", mDrawable), null);
			contentView.setText(mSpan);
		}
	}
	
	
	/**
	 * The handler is created while the activity is constructed, on the main thread, so
	 * handleMessage can touch views even when the server reply arrives on another thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unchecked")
			Map<String, Object> responseBodyData = (Map<String, Object>) msg.obj;
			switch (msg.what) {
				// For a failure, shows the server's ErrorMessage. A map without that key shows the
				// text "null", because String.valueOf turns null into it; a null map shows
				// nothing.
				case 1://请求失败
					if (responseBodyData != null) {
						String errorMessage = String.valueOf(responseBodyData.get("ErrorMessage"));
						StringUtils.showToast(errorMessage);
					}
					
					break;
					
				// Reached only for a VoteDetail_num reply whose ErrorCode was "0000".
				case 1001://投票信息
					if (responseBodyData != null) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> Votelist = (List<Map<String, Object>>) responseBodyData.get("Votelist");
						updateVoteStats(Votelist);
					}
					break;
					
				default:
					break;
			}
		};
		
		
	};
	
	// votenum  follwnum  signupnum
	protected void updateVoteStats(List<Map<String, Object>> votelist) {
		// Only the first row is read, and a null or empty list leaves voteArea and the view
		// unchanged. Example: Votelist [{Vote_signupnum=12, Vote_follownum=3, Vote_votenum=40}]
		// sets the fields to "12", "3" and "40" and shows "12". A missing key becomes the string
		// "null".
		if(votelist!=null && votelist.size() > 0){
			voteArea.signupnum = String.valueOf(votelist.get(0).get("Vote_signupnum"));
			voteArea.follownum = String.valueOf(votelist.get(0).get("Vote_follownum"));
			voteArea.votenum = String.valueOf(votelist.get(0).get("Vote_votenum"));
			// Only the sign-up count is on screen; the follow and vote counts stay in voteArea,
			// which openVote hands to the next screen.
			signupNumView.setText(voteArea.signupnum);
		}
	}


	@Override
	protected void onRefresh() {
		
	}
	
	void applyContentMode(){
		inflater = getLayoutInflater();
		// Exactly one of the two areas stays visible, chosen by the same type test that fillViews
		// uses to decide what to fill.
		if ("0".equals(voteArea.type)) {
			imageLayout.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			imageLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
		fillViews();
	}
	
	void goBack(){
		finish();
	}
	
	void shareVote(){
		//分享文字图片
		ShareModel model = new ShareModel();
		// The first picture, if any, becomes the share image; without pictures the share carries
		// only the title and subtitle.
		if (voteArea.listPic != null && voteArea.listPic.size() > 0) {
			model.setImageUrl(voteArea.listPic.get(0));
		}
		model.setTitle(voteArea.title);
		model.setText(voteArea.subtitle);
		ShareHelper.showShareDialog(this, null, false, model);
	}
	
	void openSignup(){
		SignupActivity_.intentBuilder(this).voteId(voteArea.id).start();
	}
	
	void openVote(){
		VoteActivityActivity_.newIntentBuilder_(this).withVoteArea(voteArea).start();
	}
	
	void requestVoteDetail(){
		Map<String, Object> requestDate = new HashMap<String, Object>();
		// The reply listener matches results against this same method name.
		requestDate.put("JUDGEMETHOD", "VoteDetail_num");
		requestDate.put("School_id", selectedSchool.schoolId);
		requestDate.put("Vote_id", voteArea.id);
		TagLogger.getInstance("INFO").info(""+requestDate.toString());
		serverDao.ServerRequestCallback(requestDate, ActivityDetailActivity.this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels background tasks registered under "VoteDetail_num", allowing a running one to be
		// interrupted.
		BackgroundExecutor.cancelAll("VoteDetail_num", true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the counts are fetched again after, for
		// example, coming back from the sign-up screen.
		requestVoteDetail();
	}
	
	@Override
	public void serverDaoRequestListener(Map<String, Object> dataMap, String where, int responseHttpState) {
		TagLogger.getInstance("serverDaoRequestListener").info(""+dataMap.toString());
		// A message obtained here is bound to handler and starts with what set to 0.
		Message msg = handler.obtainMessage();
		// states 1 and 2 are failed requests
		if (responseHttpState == 1 || responseHttpState == 2) {
			msg.what = 1;
			msg.obj = dataMap;
			handler.sendMessage(msg);
		} else {
			// A successful reply under any other tag leaves what at 0, which the handler's default
			// branch ignores.
			if ("VoteDetail_num".equals(where)) {
				// Only the exact string "0000" counts as success; any other or missing ErrorCode
				// is reported as a failure.
				if ("0000".equals(dataMap.get("ErrorCode"))) {
					msg.what = 1001;
				}else{
					msg.what = 1;
				}
			}
			msg.obj = dataMap;
			handler.sendMessage(msg);
		}
	}
}
