/*
 * Lists the user's comments on one note page by page and lets the user delete them. initView sets
 * up a pull-to-load-more list and requests page 1; each pull raises pageNum and requests the next
 * page. serverDaoRequestListener turns each reply into a handler code and lowers pageNum again
 * when a later page fails. The handler then appends comments, shows the error, or reloads from
 * page 1 after a delete. Leaving by the back key or the back button returns RESULT_OK.
 */
package com.renranor.asforum.usercenter.mynote;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ReplyAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.CommentBean;
import com.renranor.asforum.bean.MyNoteRightBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class MyCommentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,IServerDaoRequestListener{

	View leftButton;
	TextView titleView;
	FrameLayout mainLayout;
	PullToRefreshListView listView;
	ServerDao serverDao;
	UserInfoEntity userInfo;
	LoadingDialog loadingDialog;
	MyNoteRightBean noteBean;
	/**
	 * The page last requested, starting at 1. It is lowered again when that page fails or comes
	 * back empty, so the next pull retries the same page.
	 */
	private int pageNum = 1;
	private ReplyAdapter adapter;
	/**
	 * All comments loaded so far; it is rebuilt from scratch whenever page 1 arrives.
	 */
	private ArrayList<CommentBean> comments;
	// what 1 shows the error on the page, 2 as a toast, 1001 reloads after a delete, 1002 carries a page of comments
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> mapsub = (Map<String, Object>) msg.obj;
			loadingDialog.cancelDialog();
			// Every reply ends the pull animation, whether it succeeded or failed.
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				if(mapsub != null){
					String errorMessage = String.valueOf(mapsub.get("ErrorMessage"));
					showError(errorMessage);
				}
				break;
			case 2:
				if(mapsub != null){
					String errorMessage = String.valueOf(mapsub.get("ErrorMessage"));
					StringUtils.showToast(errorMessage);
				}
				break;			
			case 1001:
				// A successful delete reloads from page 1. A user who had pages 1 to 3 loaded ends
				// up with only the refreshed page 1.
				pageNum = 1;
				requestCommentDetail();
				break;
			case 1002:
				showContent();
				if(mapsub != null){
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> liskub = (List<Map<String, Object>>) mapsub.get("NoteCo");
					// An empty page 1 (the last comment deleted) empties the list.
					if(liskub != null && (liskub.size() > 0 || pageNum == 1)){
						addComments(liskub);
					}
					else{
						// Example: a pull to page 3 that comes back empty sets pageNum back to 2,
						// so the next pull asks for page 3 again.
						if(pageNum > 1){
							pageNum--;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	void initView(){
		TagLogger.getInstance("INFO").info(noteBean.toString());
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		// Only pulling from the end of the list triggers onRefresh, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_to_load));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		leftButton.setVisibility(View.VISIBLE);
		titleView.setText("我的评论");
		// The adapter starts with no items; addComments hands it the list later.
		adapter = new ReplyAdapter(this, null, R.layout.item_mycomment);
		listView.setAdapter(adapter);
		adapter.setListener(new ReplyAdapter.OnReplyDeleteListener() {
			@Override
			public void onDelete(CommentBean bean) {
				loadingDialog.showWithMessage("删除中...");
				// bean.id holds the value the server sent as Commentid.
				requestDeleteComment(bean.id);
			}
		});
		requestCommentDetail();
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with page 2 shown, a pull sets pageNum to 3 and requests page 3. A failure or
		// an empty reply sets it back to 2.
		pageNum++;
		requestCommentDetail();
	}

	@Override
	protected void onRefresh() {
		
	}
	void finishWithResult(){
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * 添加评论内容
	 * @param liskub
	 */
	protected void addComments(List<Map<String, Object>> liskub) {
		// Page 1 replaces the list and later pages append to it. The null check covers a later
		// page that arrives before any list exists.
		if(pageNum == 1 || comments == null){
			comments = new ArrayList<CommentBean>();
		}
		for(Map<String, Object> mapsub : liskub){
			CommentBean commentBean = new CommentBean();
			// Each field goes through String.valueOf, so a missing key becomes the text "null"
			// instead of a null field.
			commentBean.id = String.valueOf(mapsub.get("Commentid"));
			commentBean.noteId = String.valueOf(mapsub.get("Noteid"));
			commentBean.commentFlag = String.valueOf(mapsub.get("Commentflag"));
			commentBean.useriPid = String.valueOf(mapsub.get("Useri_pid"));
			commentBean.content = String.valueOf(mapsub.get("Content"));
			commentBean.time = String.valueOf(mapsub.get("Judgetime"));
			commentBean.name = String.valueOf(mapsub.get("Nick_name"));
			commentBean.imgUrl =String.valueOf(mapsub.get("Headpicture"));
			commentBean.level = String.valueOf(mapsub.get("Level"));
			comments.add(commentBean);
		}
		// The adapter holds this same list object, and notifyDataSetChanged redraws it with the
		// new items.
		adapter.items = comments;
		adapter.notifyDataSetChanged();
	}
	void requestDeleteComment(String id){
		Map<String, Object> mapsub = new HashMap<String, Object>();
		mapsub.put("JUDGEMETHOD", "DeleteComment");
		mapsub.put("Userid", userInfo.userId);
		mapsub.put("Session", userInfo.session);
		// Noteid comes from the note passed to this screen; Commentid picks the comment to delete.
		mapsub.put("Noteid", noteBean.getId());
		mapsub.put("Commentid", id);
		// the session token is kept out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(mapsub);
		logMap.remove("Session");
		TagLogger.getInstance("INFO").info(logMap.toString());
		serverDao.ServerRequestCallback(mapsub,MyCommentsActivity.this);
	}
	void requestCommentDetail(){
		Map<String, Object> mapsub = new HashMap<String, Object>();
		mapsub.put("JUDGEMETHOD", "MyCommentDetail");
		mapsub.put("Userid", userInfo.userId);
		mapsub.put("Session", userInfo.session);
		mapsub.put("Noteid", noteBean.getId());
		// Example: page 3 is sent as Pagenum "3"; Commentnum is always "10".
		mapsub.put("Pagenum", pageNum+"");
		mapsub.put("Commentnum", "10");
		// the session token is kept out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(mapsub);
		logMap.remove("Session");
		TagLogger.getInstance("INFO").info(logMap.toString());
		serverDao.ServerRequestCallback(mapsub,MyCommentsActivity.this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both ids match the ones the subclass uses to queue these two requests.
		BackgroundExecutor.cancelAll("DeleteComment", true);
		BackgroundExecutor.cancelAll("MyCommentDetail", true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes with RESULT_OK whether or not anything was deleted.
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}
	@Override
	public void serverDaoRequestListener(Map<String, Object> mapsub,
			String tag, int request) {
		Log.i("INFO", "mapsub: " + mapsub.toString());
		Message msg = handler.obtainMessage();
		// request codes 1 and 2 mean the request failed
		if (request == 1
				|| request == 2) {
			// A failed later page shows a toast and steps pageNum back, so the comments already
			// loaded stay on screen. A failed page 1 or a failed delete goes to showError instead.
			if("MyCommentDetail".equals(tag) && pageNum > 1){
				pageNum--;
				msg.what = 2;
			}
			else{
				msg.what = 1;
			}
		} else {
			// A failed delete only shows a toast, so the loaded list stays as it is.
			if("DeleteComment".equals(tag)){
				if ("0000".equals(mapsub.get("ErrorCode"))) {
					msg.what = 1001;
				}
				else {
					msg.what = 2;
				}
			}	
			else if("MyCommentDetail".equals(tag)){
				if ("0000".equals(mapsub.get("ErrorCode"))) {
					msg.what = 1002;
				}
				else {
					if(pageNum > 1){
						pageNum--;
						msg.what = 2;
					}
					else{
						msg.what = 1;
					}
				}
			}			
		}
		msg.obj = mapsub;
		handler.sendMessage(msg);
	}
}
