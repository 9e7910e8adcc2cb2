/*
 * Shows one forum section: a header, an image carousel and a list of posts split into three tabs.
 * Requests are built here and sent through serverDao, and every reply arrives in
 * serverDaoRequestListener. That method turns the reply into a numbered Message for
 * messageHandler, which was created on the main thread and updates the views there. currentFlag
 * names the active tab, and the same value picks which of the three post lists is cleared,
 * appended to and given to listAdapter. A tab's list is cleared before each request for it, and
 * replies are appended to it.
 */
package com.renranor.asforum.forum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ForumListAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.ForumBean;
import com.renranor.asforum.emoji.GlideScrollListener;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.view.SearchActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;

/**
 * The fields without modifiers are filled in by the ForumModuleActivity_ subclass before initView
 * runs, which relies on them being set.
 */
public class ForumModuleActivity extends BaseActivity implements IServerDaoRequestListener,BannerView.OnBannerClickListener{

	View leftButton;
	
	TextView titleTv;
	
	TextView readNumTv;
	
	TextView forumTitleTv;
	
	TextView topicCountTv;
	
	TextView todayCountTv;
	
	TextView introTv;
	
	LinearLayout bannerLayout;
	
	FrameLayout mainLayout;
	
	ImageView iconImage;
	
	NoScrollListView forumListView;
	
	PullToRefreshScrollView refreshScrollView;
	
	RadioButton rightRadio;
	
	RadioButton leftRadio;
	
    RadioButton middleRadio;

	ServerDao serverDao;
	
	UserInfoEntity userInfo;
	
	SelectedSchoolEntity selectedSchool;
	
	HomeModuleEntity moduleEntity;
	
	private BannerView bannerView;
	private ArrayList<BannerBean> banners;
	private ForumListAdapter listAdapter;
	LoadingDialog progressController;
	
	/**
	 * Holds "1", "2" or "3" for the left, middle and right tab, and picks topNotes, secondNotes or
	 * thirdNotes in every branch that reads it.
	 */
	private String currentFlag = "1";//当前选的问题类型
	 
	/**
	 * Each list keeps the posts of one tab, pinned posts first, because showNotes appends pinned
	 * entries before normal ones.
	 */
	private ArrayList<ForumBean> topNotes;//帖子列表集合
	private ArrayList<ForumBean> secondNotes;
	private ArrayList<ForumBean> thirdNotes;
	
	/**
	 * Refreshed in onResume, so coming back from the login screen changes what onWriteClick opens.
	 */
	private boolean loggedIn;
	/**
	 * Handler built with no Looper while the activity is being constructed, so handleMessage runs
	 * on the main thread even when serverDaoRequestListener was called from a background task.
	 */
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			// Runs for every message code, including ones with no case such as 1111, so a
			// pull-down spinner always stops once any reply arrives.
			refreshScrollView.onRefreshComplete();// 刷新结束
			switch (msg.what) {
				// Code 1 comes from a reply with result code 1 or 2, and the server's ErrorMessage
				// is shown as a toast.
				case 1:
					showContent();
					if (result != null) {
						String ErrorMessage = String.valueOf(result.get("ErrorMessage"));
						StringUtils.showToast(ErrorMessage);
					}
					break;
				// Code 2 comes from a NoteList reply whose ErrorCode is not "0000".
				case 2:
					showContent();
					if (result != null) {
						String ErrorMessage = String.valueOf(result.get("ErrorMessage"));
						showError(ErrorMessage);
					}
					break;
				case 1002://轮播图
					showContent();
					if(result != null) {
						List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("Scrollpiclist");
						// The carousel is laid out before the data check, so a reply with no
						// Scrollpiclist entries still gets an empty banner.
						initBanner();
						if(datas != null && !datas.isEmpty()) showBanners(datas);
					}
					break;
				case 1001://帖子列表
					// A reply for a tab the user has since left is dropped: if currentFlag became
					// "2" after a "1" request, "2".equals("1") is false and nothing is appended.
					if(result != null && currentFlag.equals(result.get("Flag"))) {
						List<Map<String, Object>> topDatas = (List<Map<String, Object>>) result.get("Topnote");
						List<Map<String, Object>> noteDatas = (List<Map<String, Object>>) result.get("Note");
						showNotes(topDatas, noteDatas);
					}

					break;
				// After requestBanners the code falls into default and stops there.
				case 1003://轮播图

					requestBanners();
				default:
					break;
			}
		};
	};
	
	/**
	 * Pull-down refresh is handled by the listener set in initView, not by this override.
	 */
	@Override
	protected void onRefresh() {
		
	}
	
	/**
	 * Called at the end of onViewChanged, after the views and the injected objects are set; the
	 * post lists must exist before onResume and the tab handlers use them.
	 */
	void initView(){
		
		leftButton.setVisibility(View.VISIBLE);
		titleTv.setText(moduleEntity.title);
		inflater =  getLayoutInflater();
		setMainView(mainLayout);
		topNotes = new ArrayList<ForumBean>();
		secondNotes = new ArrayList<ForumBean>();
		thirdNotes = new ArrayList<ForumBean>();
		// Banner data comes back through serverDaoRequestListener as message 1002, which builds
		// the carousel.
		requestBanners();
		listAdapter = new ForumListAdapter(this, null, R.layout.item_forummoudle);
		forumListView.setAdapter(listAdapter);

		progressController.disableSearchKey();
		progressController.setTouchOutsideCancelable(false);
		
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);//下拉刷新
		refreshScrollView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Only the active tab's list is emptied, so the refreshed reply replaces the list
				// instead of adding to it.
				if("1".equals(currentFlag)){
					topNotes.clear();
				}else if("2".equals(currentFlag)){
					secondNotes.clear();
				}else if("3".equals(currentFlag)){
					thirdNotes.clear();
				}
				requestNoteList(currentFlag);
			}
		});
		forumListView.setOnScrollListener(new GlideScrollListener(this));
	}
	/**
	 * Builds the NoteList request for one section, school and tab; the subclass runs it on a
	 * background task with the id "NoteList".
	 */
	void requestNoteList(final String Flag){
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("JUDGEMETHOD", "NoteList");
		map.put("Section_id", moduleEntity.moduleid);
		map.put("School_id",selectedSchool.schoolId);
		map.put("Flag", Flag);
		TagLogger.getInstance("INFO").info(map.toString() + "");
		// The reply carries the tab it was asked for, so that it is not added to another tab's list.
		serverDao.ServerRequestCallback(map, new IServerDaoRequestListener() {
			@Override
			public void serverDaoRequestListener(Map<String, Object> result, String methodMark, int resultcode) {
				result.put("Flag", Flag);
				ForumModuleActivity.this.serverDaoRequestListener(result, methodMark, resultcode);
			}
		});
	}
	/**
	 * Flag is always "2" here and is not tied to currentFlag; the reply is handled as
	 * ScrollPicAndGoods.
	 */
	void requestBanners(){
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("JUDGEMETHOD", "ScrollPicAndGoods");
		map.put("Flag", "2");
		map.put("Section_id", moduleEntity.moduleid);
		serverDao.ServerRequestCallback(map, ForumModuleActivity.this);
	}
	/**
	 * Reports a carousel click with the banner id and the current user id; the reply maps to
	 * message 1111, which only stops the refresh spinner.
	 */
	void requestLunBo(String lunboID) {//轮播图统计点击次数
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("JUDGEMETHOD", "LunBo");
		requestMap.put("lunbo_id", lunboID);
		requestMap.put("userid", userInfo.userId);
		serverDao.ServerRequestCallback(requestMap, this);
	}
	/**
	 * Reads the section header from the first TopSimpy entry; it also dismisses the loading dialog
	 * that the tab handlers show.
	 */
	@SuppressWarnings("unchecked")
	@UiThread
	void showTopSimpy(Map<String, Object> result){
		
		showContent();
		progressController.cancelDialog();
		List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("TopSimpy");
		if (datas != null && !datas.isEmpty()) bindHeader(datas.get(0));
	}
	
	@SuppressWarnings("unchecked")
	private void showNotes(List<Map<String, Object>> topDatas, List<Map<String, Object>> noteDatas) {

		if (topDatas != null && topDatas.size() > 0) {
			for (Map<String, Object> map : topDatas) {
				ForumBean bean = new ForumBean();
				bean.authorLevel = String.valueOf(map.get("Level"));
				bean.authorName = String.valueOf(map.get("Author"));
				// Only pinned posts get this fallback name; normal posts keep whatever Author
				// yields.
				if(StringUtils.isEmpty(bean.authorName)) bean.authorName = "未知";
				bean.Authorid = String.valueOf(map.get("Authorid"));
				bean.authorPic = String.valueOf(map.get("Authorpic"));
				bean.publishTime = String.valueOf(map.get("Buildtime"));
				bean.readingQuantity = String.valueOf(map.get("Browse_num"));
				bean.title = String.valueOf(map.get("Title"));
				bean.content = String.valueOf(map.get("Content"));
				bean.zanNum = String.valueOf(map.get("Zan_num"));
				bean.commentNum = String.valueOf(map.get("Judge_num"));
				bean.shareNum = String.valueOf(map.get("Share_num"));
				bean.voice = String.valueOf(map.get("Voice"));
				bean.video = String.valueOf(map.get("Video"));
				bean.id = String.valueOf(map.get("Noteid"));
				bean.isTop = true;
				// Only the Pic value of each picture entry is kept; without a Pic list the bean
				// gets an empty list, not null.
				ArrayList<Map<String,String>> Pic = (ArrayList<Map<String,String>>)map.get("Pic");
				ArrayList<String> pics = new ArrayList<String>();
				if(Pic != null && Pic.size() > 0){
					for(Map<String,String> curMap : Pic){
						pics.add(String.valueOf(curMap.get("Pic")));
					}
				}
				bean.pictures = pics;
				if("1".equals(currentFlag)){
					topNotes.add(bean);
				}else if("2".equals(currentFlag)){
					secondNotes.add(bean);
				}else if("3".equals(currentFlag)){
					thirdNotes.add(bean);
				}
			}
		}

		// Normal posts follow the same mapping with isTop false, so they are listed after the
		// pinned ones of the same reply.
		if (noteDatas != null && noteDatas.size() > 0) {
			for (Map<String, Object> map : noteDatas) {
				ForumBean bean = new ForumBean();
				bean.Authorid = String.valueOf(map.get("Authorid"));
				bean.authorLevel = String.valueOf(map.get("Level"));
				bean.authorName = String.valueOf(map.get("Author"));
				bean.authorPic = String.valueOf(map.get("Authorpic"));
				bean.publishTime = String.valueOf(map.get("Buildtime"));
				bean.readingQuantity = String.valueOf(map.get("Browse_num"));
				bean.title = String.valueOf(map.get("Title"));
				bean.content = String.valueOf(map.get("Content"));
				bean.zanNum = String.valueOf(map.get("Zan_num"));
				bean.commentNum = String.valueOf(map.get("Judge_num"));
				bean.shareNum = String.valueOf(map.get("Share_num"));
				bean.voice = String.valueOf(map.get("Voice"));
				bean.video = String.valueOf(map.get("Video"));
				bean.id = String.valueOf(map.get("Noteid"));
				bean.isTop = false;
				ArrayList<Map<String,String>> Pic = (ArrayList<Map<String,String>>)map.get("Pic");
				ArrayList<String> pics = new ArrayList<String>();
				if(Pic != null && Pic.size() > 0){
					for(Map<String,String> curMap : Pic){
						pics.add(String.valueOf(curMap.get("Pic")));
					}
				}
				bean.pictures = pics;
				if("1".equals(currentFlag)){
					topNotes.add(bean);
				}else if("2".equals(currentFlag)){
					secondNotes.add(bean);
				}else if("3".equals(currentFlag)){
					thirdNotes.add(bean);
				}
			}
		}
		// The whole list of the active tab is set again, which lets a later reply appear under the
		// earlier ones.
		if("1".equals(currentFlag)){
			listAdapter.setItems(topNotes);
			listAdapter.notifyDataSetChanged();
		}else if("2".equals(currentFlag)){
			listAdapter.setItems(secondNotes);
			listAdapter.notifyDataSetChanged();
		}else if("3".equals(currentFlag)){
			listAdapter.setItems(thirdNotes);
			listAdapter.notifyDataSetChanged();
		}

	}
	@SuppressWarnings("unchecked")
	private void showBanners(List<Map<String, Object>> datas) {

		banners = new ArrayList<BannerBean>();
		for (Map<String, Object> map : datas) {
			BannerBean bannerBean = new BannerBean();
			ArrayList<Map<String,String>> pics = (ArrayList<Map<String,String>>) map.get("Pic");
			if(pics != null && pics.size() > 0){
				bannerBean.imageUrl = String.valueOf(pics.get(0).get("Pic"));
			}else{
				bannerBean.imageUrl = "";
			}
			bannerBean.skipUrl = String.valueOf(map.get("Scrollurl"));
			bannerBean.type = String.valueOf(map.get("Scrolltypeflag"));
			bannerBean.num = String.valueOf(map.get("Scrollclicknum"));
			bannerBean.title = String.valueOf(map.get("Scrollfroms"));
			bannerBean.lunbo_id = String.valueOf(map.get("lunbo_id"));
			bannerBean.time = String.valueOf(map.get("Scrolltime"));
			banners.add(bannerBean);
		}
		bannerView.setbeanList(banners);
		// The interval comes from the first banner only: a time of "3000" calls
		// setFixedRate(3000), and a value that is not a number throws NumberFormatException.
		if(banners.size() > 0){
			if(!StringUtils.isEmpty(banners.get(0).time)){
				bannerView.setFixedRate(Integer.valueOf(banners.get(0).time));
			}
		}
		bannerView.initView();
	}
	
	/**
	 * Gives the banner area the full screen width and two fifths of it as height. Each call adds
	 * another BannerView to bannerLayout.
	 */
	private void initBanner() {
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
		// For example a width of 1080 gives (int)(1080 * 2.0 / 5.0) = 432 as the height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * 2.0 / 5.0));// 设置显示图片的大小(宽,高)
		TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
		bannerLayout.setLayoutParams(params);
		banners = new ArrayList<BannerBean>();// 创建图片集合
		bannerView = new BannerView(this, banners, this);// 初始化
		bannerView.setShowOrClose(true);
		bannerLayout.addView(bannerView);
		bannerLayout.setFocusable(true);
		bannerLayout.setFocusableInTouchMode(true);
		// Asking for focus here keeps the banner area focused when the screen opens.
		bannerLayout.requestFocus();

	}
	
	void closeActivity(){
		
		finish();
	}
	
	/**
	 * Posting needs a logged-in user; otherwise the login screen opens instead.
	 */
	void onWriteClick(){
		if(loggedIn){
			PostForumActivity_.newBuilder(this).setSectionId(moduleEntity.moduleid).setSectionName(moduleEntity.title).start();
		}else{
			LoginActivity_.intent(this).start();
		}
	}
	void onSearchClick(){
		SearchActivity_.intent(this).start();
	}
	
	/**
	 * The three radio buttons are kept mutually exclusive by hand: the checked one clears the
	 * other two, switches currentFlag, empties that tab's list and asks for it again.
	 */
	void onLeftChecked(){
		TagLogger.getInstance("rb").info("rb_left:"+leftRadio.isChecked());
		if(leftRadio.isChecked()){
			TagLogger.getInstance("rb").info("rb_left2");
			middleRadio.setChecked(false);
			rightRadio.setChecked(false);
			currentFlag = "1";
			// The dialog stays up until showTopSimpy cancels it, which happens only for a NoteList
			// reply whose result code is not 1 or 2.
			progressController.showWithMessage("数据加载中...");
			topNotes.clear();
			requestNoteList(currentFlag);
		}
	}
	
    void onMiddleChecked(){
		TagLogger.getInstance("rb").info("rb_middle:"+middleRadio.isChecked());
		if(middleRadio.isChecked()){
			TagLogger.getInstance("rb").info("rb_middle2");
			leftRadio.setChecked(false);
			rightRadio.setChecked(false);
			currentFlag = "2";
			progressController.showWithMessage("数据加载中...");
			secondNotes.clear();
			requestNoteList(currentFlag);
		}
	}
	void onRightChecked(){
		TagLogger.getInstance("rb").info("rb_right:"+rightRadio.isChecked());
		if(rightRadio.isChecked()){
			TagLogger.getInstance("rb").info("rb_right2");
			middleRadio.setChecked(false);
			leftRadio.setChecked(false);
			currentFlag = "3";
			progressController.showWithMessage("数据加载中...");
			thirdNotes.clear();
			requestNoteList(currentFlag);
		}
	}

	/**
	 * Type "1" treats skipUrl as a post id, and type "0" treats it as a web address.
	 */
	@Override
	public void onBannerClick(int position, BannerBean bannerBean) {
		
		if ("1".equals(bannerBean.type)) {// 1：帖子 0:网页
			ForumDetialActivity_.builder(this).withForumId(bannerBean.skipUrl)
					.withType(1).withAdId(bannerBean.lunbo_id).start();

		} else if ("0".equals(bannerBean.type)) {
			if (bannerBean.skipUrl == null || !bannerBean.skipUrl.contains("http://") && !bannerBean.skipUrl.contains("https://")) {
				StringUtils.showToast("地址错误！");
			} else {
				openInBrowser(bannerBean.skipUrl, bannerBean.title);
			}
		}
		// The click is reported for every banner, whatever its type and whether or not anything
		// opened.
		requestLunBo(bannerBean.lunbo_id);
		
	}
	/**
	 * Tries the stock browser component first. If it is missing, the component is removed so any
	 * app that handles ACTION_VIEW can open the address. If there is none, the address is only
	 * logged.
	 */
	private void openInBrowser(String url, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                TagLogger.getInstance("INFO").info("no browser for " + url);
            }
        }
	}
	/**
	 * Called by the list's item click listener in the subclass with the clicked bean.
	 */
	void openForumDetail(ForumBean bean){
		ForumDetialActivity_.builder(this).withForumId(bean.id).withFlag("0").start();
	}
	
	/**
	 * The counts are joined directly, so a missing Topic_count shows as 主题：null.
	 */
	protected void bindHeader(Map<String, Object> data) {
		
		ImageLoader.getInstance(this).load(String.valueOf(data.get("Icon")), iconImage);
		forumTitleTv.setText(String.valueOf(data.get("Title")));
		topicCountTv.setText("主题：" + data.get("Topic_count"));
		todayCountTv.setText("今日：" + data.get("Today_count"));
		introTv.setText(String.valueOf(data.get("Content")));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels queued work under the ids the subclass uses, "NoteList" for the list request and
		// "settopSimpy" for the header update, with interruption allowed.
		BackgroundExecutor.cancelAll("NoteList", true);
		BackgroundExecutor.cancelAll("settopSimpy", true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so a login finished on another screen is seen here.
		loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
		// Every resume, including the first one after onCreate, reloads the active tab from an
		// empty list; this is the first list request the screen makes.
		if("1".equals(currentFlag)){
			topNotes.clear();
		}else if("2".equals(currentFlag)){
			secondNotes.clear();
		}else if("3".equals(currentFlag)){
			thirdNotes.clear();
		}
		requestNoteList(currentFlag);
	};
	
	/**
	 * Maps a reply to a handler message code. Result codes 1 and 2 become 1. NoteList becomes 1001
	 * or 2, ScrollPicAndGoods becomes 1002 or 1111, and LunBo becomes 1111.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> result,String methodMark, int resultcode) {
		
		TagLogger.getInstance("serverDaoRequestListener").info(result.toString());
		Message message = messageHandler.obtainMessage();
		
		if(resultcode == 1 || resultcode == 2){
			
			message.what = 1;
			message.obj = result;
			messageHandler.sendMessage(message);
		}else{
			 if ("NoteList".equals(methodMark))  {// 帖子列表
				// The header is bound and the dialog cancelled before ErrorCode is checked, so
				// this also happens for a failed NoteList reply.
				showTopSimpy(result);
				if ("0000".equals(result.get("ErrorCode"))) {
					message.what = 1001;
				} else {
					message.what = 2;
				}
					
			}else if(("ScrollPicAndGoods").equals(methodMark)){//轮播图
				// 1111 has no case in the handler, so it only stops the refresh spinner.
				if ("0000".equals(result.get("ErrorCode")))
					message.what = 1002;
				else 
					message.what = 1111;
				
			}else if(("LunBo").equals(methodMark)){//轮播图统计点击事件
				//发送一条无用消息
				message.what = 1111;
			}
			 // Other methodMark values keep the message's default what and reach the handler's
			 // default branch.
			 message.obj = result;
			 messageHandler.sendMessage(message);
		}
	}

}
