/*
 * Builds the second-hand goods home screen for the selected school: a banner carousel, a category
 * grid ending in a fixed Other tile, and a paged goods list with pull-to-refresh at both ends.
 * initViews sets up the banner and adapters and sends the first SecGoodsIndex request with the
 * current pageNo. The reply comes back through serverDaoRequestListener and is posted to the
 * handler, which on success fills banners, categories and goods from that one response. pageNo is
 * shared by the refresh callbacks, the event handler, showGoods and the error branch, which steps
 * it back when a page fails or comes back empty. A school-change event resets paging and reloads
 * page 1.
 */
package com.renranor.asforum.mainfragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.CommentAdapter;
import com.renranor.asforum.adapter.GoodsAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.GoodsChildBean;
import com.renranor.asforum.bean.ShoppingMallGridviewBean;
import com.renranor.asforum.bean.ShoppingMallListviewBean;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.entities.IndexedNameEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.ForumDetialActivity_;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.shoppingmall.GoodsDetailActivity_;
import com.renranor.asforum.shoppingmall.GoodsListActivity_;
import com.renranor.asforum.shoppingmall.MoreClassifyActivity_;
import com.renranor.asforum.shoppingmall.SearchActivity_;
import com.renranor.asforum.shoppingmall.SendGoodsActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;
import com.zhl.library.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingMallFragment extends BaseFragment implements IServerDaoRequestListener,
        BannerView.OnBannerClickListener{
	//banner部分
	LinearLayout bannerContainer;

	PullToRefreshScrollView refreshView;

	TextView schoolNameText;

	NoScrollGridView classGrid;

	NoScrollListView goodsListView;

	SelectedSchoolEntity school;

	UserInfoEntity userInfo;

	ServerDao serverDao;
	/**
	 * 1-based page sent as page_no. It goes up before a pull-up request and back down if that page
	 * fails or is empty, so it ends on the last page actually shown.
	 */
	private int pageNo = 1;

	//商品数据
	private List<ShoppingMallListviewBean> goodsItems;
	
	//父项分类
	private List<ShoppingMallGridviewBean> classList;
	/**
	 * Category grid adapter; showClasses replaces its items wholesale.
	 */
	private GoodsAdapter classAdapter;
	//子项内容
	private CommentAdapter goodsAdapter;

	//banner部分
	private BannerView bannerView;
	/**
	 * Rebuilt from each successful reply by showBanners and handed to bannerView.
	 */
	private ArrayList<BannerBean> bannerList;

	private void setupBanner() {
		// 屏幕宽度
		int screenWidth = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		// 设置banner区域大小，这里使用的是比例宽和高（5:2）
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth,
				(int) (screenWidth * 2.0 / 5.0));
		TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
		// Example: a 1080-pixel-wide screen gives a 1080 by 432 banner, since 1080 × 2 / 5 = 432.
		bannerContainer.setLayoutParams(params);
		// 初始化banner
		bannerList = new ArrayList<BannerBean>();
		// 实例化BannerView
		bannerView = new BannerView(getActivity(),
				bannerList, this);
		// 控制是否显示banner
        bannerView.setShowOrClose("1".equals(SystemSettings
                .getSetting("1", "")));
		// 将banner添加进LinearLayout中
		bannerContainer.addView(bannerView);
		// The container takes focus, also in touch mode, so it holds focus when the screen opens.
		bannerContainer.setFocusable(true);
		bannerContainer.setFocusableInTouchMode(true);
		bannerContainer.requestFocus();

	}

	//点击打开网页
		private void openBrowser(String url,String title) {
			// Targets the stock browser activity first. If it is absent, the component is cleared
			// and the system chooses any activity that can view the URL.
			Intent intent2 = new Intent();        
			intent2.setAction("android.intent.action.VIEW");    
			Uri content_url2 = Uri.parse(url);   
			intent2.setData(content_url2);  
			// 指定用系统浏览器打开
			intent2.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				// 没有系统浏览器时交给其他浏览器打开
				intent2.setComponent(null);
				startActivity(intent2);
			}
		}
	/**
	 * Each map becomes a BannerBean through String.valueOf, so a missing key becomes the text
	 * "null" rather than null. With a null or empty list the carousel gets an empty list, and
	 * initView rebuilds it either way.
	 */
	private void showBanners(List<Map<String, Object>> list) {
		bannerList = new ArrayList<BannerBean>();
		if (list != null&&!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				BannerBean listBanner = new BannerBean();
				listBanner.imageUrl = String.valueOf(list.get(i).get(
						"picture"));
				listBanner.skipUrl = String.valueOf(list.get(i)
						.get("url"));
				listBanner.type = String.valueOf(list.get(i).get(
						"type_flag"));
				listBanner.title = String.valueOf(list.get(i).get(
						"froms"));
				listBanner.lunbo_id = String.valueOf(list.get(i).get(
						"lunbo_id"));
				listBanner.num = String
						.valueOf(list.get(i).get("click_num"));
				listBanner.time = String
						.valueOf(list.get(i).get("time"));
				bannerList.add(listBanner);
			}
		}
		bannerView.setbeanList(bannerList);
		// 设置轮播时间
		if (bannerList.size() > 0&&!StringUtils.isEmpty(bannerList.get(0).time)) {
			// Only the first banner's time is used, parsed as an integer; for example "5" passes 5
			// to setFixedRate.
			bannerView.setFixedRate(Integer.valueOf(bannerList.get(0).time));
		}
		bannerView.initView();
	}

	/**
	 * Page 1 replaces the list and later pages append. Price gets a ¥ prefix and the view count a
	 * 人浏览过 suffix. danbao_flag "0" clears the flag; any other value, including a missing one, sets
	 * it.
	 */
	private void showGoods(List<Map<String, Object>> list) {
		if(pageNo==1)
		{
			goodsItems.clear();
		}
		if (list != null&&!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				//父项商品数据
				ShoppingMallListviewBean goods = new ShoppingMallListviewBean();
				goods.setUserImg(""+list.get(i).get("headpicture"));
				goods.setUserName(""+list.get(i).get("nick_name"));
				goods.setPrice("¥"+list.get(i).get("price"));
				goods.setTime(""+list.get(i).get("exetime"));
				goods.setLook(list.get(i).get("clicknum")+"人浏览过");
				goods.setContent(list.get(i).get("title")+"");
				if("0".equals(""+list.get(i).get("danbao_flag"))){//先判断是否担保（0为否）
					goods.setFlagged(false); 
				}
				else{
					goods.setFlagged(true); 
				}
				
				goods.setUserId(list.get(i).get("author")+"");
				goods.setGoodsId(list.get(i).get("gid")+"");
				goods.setUserFlag(list.get(i).get("flag")+"");
				//多的小图片
				List<String> childPicList = (List<String>) list.get(i).get("lunbopic");
				List<GoodsChildBean> listChildPic = new ArrayList<GoodsChildBean>();
				
				if(childPicList != null&&!childPicList.isEmpty()){
					for (int j = 0; j < childPicList.size(); j++) {
						GoodsChildBean childPic = new GoodsChildBean();
						childPic.setChildName((String) childPicList.get(j));//图片地址
						listChildPic.add(childPic);
					}
					//多的小图片的数据
					goods.setUserId(list.get(i).get("author")+"");
					goods.setGoodsId(list.get(i).get("gid")+"");
					goods.setUserFlag(list.get(i).get("flag")+"");
					goods.setChildList(listChildPic);
					
				}
				goodsItems.add(goods);
			}
		}else if(pageNo == 1){
			pageNo = 1;
		} else {
			pageNo--;
		}
		// Also after an empty first page, which has just emptied the list.
		goodsAdapter.items = goodsItems;
		goodsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the grid from class_list and appends a local Other tile (flag true, drawable icon, no
	 * id), which onClassClick sends to the full category screen. A null or empty list leaves the
	 * adapter with its previous items, so a lone Other tile is never shown.
	 */
	private void showClasses(List<Map<String, Object>> list){
		classList = new ArrayList<ShoppingMallGridviewBean>();
		if (list != null&&!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ShoppingMallGridviewBean item = new ShoppingMallGridviewBean();
				item.setImage(""+list.get(i).get("picicon"));
				item.setName(""+list.get(i).get("name"));
				item.setId(""+list.get(i).get("class_id"));
				item.setFlag(false);
				
				classList.add(item);
			}
			ShoppingMallGridviewBean item = new ShoppingMallGridviewBean();
			item.setImg(R.drawable.xsq_morex2x);
			item.setName("其他");
			item.setFlag(true);
			classList.add(item);
			
			classAdapter.items = classList;
			classAdapter.notifyDataSetChanged();
		}	
	}
	/**
	 * flag true marks the Other tile; a regular category opens the goods list with its id as both
	 * classId and positionId.
	 */
	void onClassClick(ShoppingMallGridviewBean item) {
		if(item.isFlag()){
			//跳转界面
		MoreClassifyActivity_.intent(this).start();
		
		}else{
			//进入商品列表
			GoodsListActivity_.intentBuilder(this).flag("1").classId(item.getId()).title(item.getName()).positionId(item.getId()).position("2").sign("goodslist").searchFlag("1").start();	
		}
       
        
    }
	/**
	 * Only the goods id is passed to the detail screen.
	 */
	void onGoodsClick(ShoppingMallListviewBean item) {
        //进入商品详情
        GoodsDetailActivity_.intentBuilder(this).goodsId(item.getGoodsId()).start();
	}
	
    /**
     * Reports a banner click with the banner id and the user id; the reply is posted as what 1111,
     * which the handler's default branch ignores.
     */
    void requestBanner(String lunbo_id) {
        Map<String, Object> mapRqst = new HashMap<>();
        mapRqst.put("JUDGEMETHOD", "LunBo");
        mapRqst.put("lunbo_id", lunbo_id);
        mapRqst.put("userid", userInfo.userId);
        serverDao.ServerRequestCallback(mapRqst, this);
    }
	@Override
	protected void onRefresh() {
	}

	/**
	 * Registers for EventBus events, undone in onDestroy. It builds the banner and sends the first
	 * page request before the adapters are created, then wires the grid, the list and
	 * pull-to-refresh.
	 */
	void initViews() {
		EventBus.getDefault().register(this);
		goodsItems = new ArrayList<ShoppingMallListviewBean>();
		inflater = getLayoutInflater(null);
		// An empty school id shows the manual-selection prompt instead of a name.
		schoolNameText.setText(StringUtils.isEmpty(school.schoolId)?"请手动选择":school.schoolName);
		setMainView(goodsListView);
		// Once: showBanners refills this banner on every reply.
		setupBanner();
		requestGoodsPage();
		
		// 分类数据
		classAdapter = new GoodsAdapter(this.getActivity(), classList,
				R.layout.item_shoppingmall_gridview);
		// classList stays null until the first successful reply, when showClasses assigns a new
		// list to the adapter.
		classGrid.setAdapter(classAdapter);
		
		//子项商品内容
		goodsAdapter = new CommentAdapter(this.getActivity(), goodsItems, R.layout.item_shoppingmall_listview);
		goodsListView.setAdapter(goodsAdapter);
		//下拉刷新
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		// The handler ends the refresh animation on both success and error.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新也要复位页码
				pageNo=1;
				requestGoodsPage();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page is advanced before the reply arrives; showGoods or the error branch
				// steps it back if the page is empty or fails.
				pageNo++;
				requestGoodsPage();
			}
		});

		// 上拉加载的提示文字
		refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
	}
    
   
   
	
	/**
	 * Posts index 2 with an empty label; this fragment's onEvent acts only on index 1, so it
	 * ignores its own post.
	 */
	void postRefreshEvent(){
		EventBus.getDefault().post(new IndexedNameEntity(2,""));
	}
	/**
	 * Asks for ten goods at the current page. The same SecGoodsIndex reply also carries the banner
	 * and category lists, so every page load redraws them too.
	 */
	void requestGoodsPage(){
		Log.i("INFO", "schoolentity: " + school.schoolId);
		Map<String, Object> mapRqst = new HashMap<>();
		mapRqst.put("JUDGEMETHOD", "SecGoodsIndex");
		mapRqst.put("school_id", school.schoolId);
		mapRqst.put("page_no", pageNo);
		mapRqst.put("page_size", "10");
		serverDao.ServerRequestCallback(mapRqst, this);
		
	}
	//跳转搜索界面
	void openSearch(){
		SearchActivity_.createIntentBuilder(getActivity()).flag("1").position("").positionId("").start();
	}
	//跳转发布界面
	void openSendGoods(){
        // A non-empty session counts as logged in. A logged-in user is stopped with a toast when
        // system setting "4" equals "1"; otherwise the send-goods screen opens.
        if (!StringUtils.isEmpty(userInfo.session)) {
        if("1".equals(SystemSettings
                .getSetting("4", ""))){
        	StringUtils.showToast("禁止发布商品");
        }else{
        	SendGoodsActivity_.intentBuilder(this).setGoodsFlag("1").start();//进入商品发布
        }
        }
        else{
        	//进入登录界面
        	LoginActivity_.intent(getActivity()).start();
        }
	}
	@Override
	public void onDestroy(){
		//结束事件流
		super.onDestroy();
		// Undoes the registration from initViews, then cancels background tasks with the id
		// getAlldate.
		EventBus.getDefault().unregister(this);
		// 结束后台请求
		BackgroundExecutor.cancelAll("getAlldate", true);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(IndexedNameEntity event) {
		//接收到选择学校的消息就重新请求网络
		if(event.index==1){
			schoolNameText.setText(event.label);
			pageNo=1;
			goodsItems.clear();
			setMainView(goodsListView);
			requestGoodsPage();
		}
	}
	@Override
	public void serverDaoRequestListener(Map<String, Object> mapRserver,
			String action, int state) {
		Message msg = handler.obtainMessage();
		
		// States 1 and 2 and a failed SecGoodsIndex all become what 1, the error case. A
		// successful SecGoodsIndex becomes 1001 and any LunBo reply 1111; other actions keep what
		// 0 and reach the handler's default.
		if(state == 1||state == 2){
			msg.what = 1;
			msg.obj = mapRserver;
			handler.sendMessage(msg);
		}else{
			if ("SecGoodsIndex".equals(action)) {//二手商品首页请求
				if ("0000".equals(mapRserver.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				} 
			} else if("LunBo".equals(action)){
                msg.what = 1111;
            }
			msg.obj = mapRserver;
			handler.sendMessage(msg);
		} 
	}
	/**
	 * Bound to the looper of the thread that creates the fragment, so the adapter and view updates
	 * below run there rather than on the callback thread.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> obj = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1001: // 二手商品首页的成功回调
				// The refresh indicator stops and the content shows before parsing, so the screen
				// leaves its loading state even if a list is missing from the reply.
				refreshView.onRefreshComplete();// 因为已经成功拿到数据了
				showContent();
					Log.i("INFO", "mapObj: " + obj.toString());
					
					if (obj != null) {
						//获取到轮播图数据
						List<Map<String, Object>> listBanners = (List<Map<String, Object>>) obj
								.get("lunbo_list");
						showBanners(listBanners);
						
						//获取到分类数据
						List<Map<String, Object>> listClasses = (List<Map<String, Object>>) obj
								.get("class_list");
						showClasses(listClasses);
						
						//首页推荐数据
						List<Map<String, Object>> listGoods = (List<Map<String, Object>>) obj
								.get("new_secgoods_list");
						showGoods(listGoods);
						
						
					}
				break;
				case 1: // 服务器返回错误
					// A failed page undoes the pull-up increment and page 1 is never lowered; a
					// failed page 4 leaves pageNo at 3.
					if (pageNo > 1) {
						pageNo--;
					}
					refreshView.onRefreshComplete();
					showContent();
					if (obj != null) {
						String errorMessage = String.valueOf(obj
								.get("ErrorMessage"));
						// String.valueOf turns a missing ErrorMessage into the text "null".
						showError(errorMessage);
					}
					break;
				default:
					break;
			}
			
		}
	};

	@Override
	public void onBannerClick(int position, BannerBean bannerbean) {
		//页面跳转
		// '1' 论坛帖子, '0' 网址
		if("1".equals(bannerbean.type)){
			ForumDetialActivity_.builder(this).withForumId(bannerbean.skipUrl).withType(1).withAdId(bannerbean.lunbo_id).start();
		}
		else if("0".equals(bannerbean.type)){
			if(bannerbean.skipUrl!=null&&(bannerbean.skipUrl.contains("http://")||bannerbean.skipUrl.contains("https://"))){
				openBrowser(bannerbean.skipUrl,bannerbean.title);
			}
			else{
				StringUtils.showToast("地址错误！");
			}
		}
		
		//轮播图的点击量
		requestBanner(bannerbean.lunbo_id);
	}
}
