/*
 * Shows one second-hand goods item and lets the viewer act on it: a square picture banner, the
 * item's text fields, a column of detail pictures and a paged list of comments with replies. Every
 * server call goes through serverDao with this activity as listener. Each reply is wrapped in a
 * Message for handler, and handleMessage fills the views according to msg.what. pageNo, the
 * loading flag and the static picture selection in a_2 tie the calls together. initView sends the
 * first request at once, so goodsId, userInfo, serverDao and either schoolId or selectedSchool
 * must be set before it runs.
 */
package com.renranor.asforum.shoppingmall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.JudgeAdapter;
import com.renranor.asforum.application.App;
import com.renranor.asforum.callback.StringPairCallback;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.ItemDetailBean;
import com.renranor.asforum.popup.CommentInputPopup;
import com.renranor.asforum.share.ShareModel;
import com.renranor.asforum.share.ShareHelper;
import com.renranor.asforum.enlargepicture.ImagePagerActivity_;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.WatermarkUtil;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.usercenter.goods.EditGoodsActivity_;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二手商品详情
 */
public class GoodsDetailActivity extends BaseActivity
		implements StringPairCallback, IServerDaoRequestListener, BannerView.OnBannerClickListener
{

	ImageView contactView;
	TextView editView;
	FrameLayout contentFrame;
	PullToRefreshScrollView refreshView;
	LinearLayout inputContainer;
	NoScrollListView judgeListView;
	/**
	 * Read again from preferences in every onResume, so a login finished in LoginActivity_ counts
	 * as soon as the user returns.
	 */
	private boolean loggedIn;
	/**
	 * Stays false until the first successful detail reply (case 1001), so publishJudge and
	 * editGoods do nothing while the cached item fields are still empty.
	 */
	private boolean loading;

	// ----------------------------------------------------------------------------------------------------------------
	// top
	LinearLayout bannerContainer;
	TextView titleText;
	TextView priceText;
	TextView locationText;
	TextView browseText;
	LinearLayout picContainer;
	TextView descriptionText;
	ImageView headImage;
	ImageView guaranteeImage;
	TextView nicknameText;
	TextView phoneText;
	TextView wechatText;

	// data
	UserInfoEntity userInfo;
	private JudgeAdapter judgeAdapter;
	SelectedSchoolEntity selectedSchool;
	/**
	 * A source of "mine" switches to owner mode: the edit button replaces the contact button, and
	 * schoolId is sent in place of selectedSchool's id.
	 */
	String goodsId, source, schoolId;
	ShareModel shareInfo = new ShareModel();
	/**
	 * judgeType and judgeId are set just before the comment popup opens, by publishJudge for a
	 * comment on the item or by onPair for a reply, and are read when the popup sends.
	 */
	private String sellerId, phone, authorId, judgeId, judgeType, imageUrlPrefix;
	private String title, simpleWords, schoolName, unitId, className1, class1Id, className2, class2Id, price,
			cityName, cityId, areaName, areaId, nickName, isSelf;
	private ArrayList<String> bannerUrls;
	private ArrayList<BannerBean> bannerBeans;
	private BannerView bannerView;
	private ArrayList<String> detailPicUrls;
	private CommentInputPopup commentPopup;
	/**
	 * One-based comment page. It is raised before a pull-up request and lowered again when that
	 * page fails or comes back empty, so the next pull asks for the same page.
	 */
	private int pageNo = 1;

	LoadingDialog loadingDialog;
	private List<ItemDetailBean> judges;

	ServerDao serverDao;

	@Override
	protected void onRefresh()
	{
	}

	void initView()
	{
		if ("mine".equals(source))
		{
			contactView.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
		}
		else
		{
			contactView.setVisibility(View.VISIBLE);
			editView.setVisibility(View.GONE);
		}
		// The browse count shows only when this setting is exactly "1"; any other value, including
		// the empty default, hides it.
		String isShowRead = SystemSettings.getSetting("2", "");
		if ("1".equals(isShowRead))
		{
			browseText.setVisibility(View.VISIBLE);
		}
		else
		{
			browseText.setVisibility(View.GONE);
		}
		inflater = getLayoutInflater();
		setMainView(contentFrame);
		// Once: showBanner refills this banner on every reply.
		initBanner();

		// The reply reaches the views only through handler's message queue, so judges and
		// judgeAdapter below exist before handleMessage uses them.
		loadGoodsDetail();
		judges = new ArrayList<>();

		judgeAdapter = new JudgeAdapter(this, judges, R.layout.item_goodsdetatil, this);
		judgeListView.setAdapter(judgeAdapter);

		// 初始化pullrefresh
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置刷新监听
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				pageNo = 1;
				loadGoodsDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// For example, with page 1 shown a pull-up asks for page 2, and showJudges appends
				// those rows after the first ten.
				pageNo++;
				loadGoodsDetail();
			}
		});
		// 设置刷新文字
		refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// 获得当前得到焦点的View

			View v = getCurrentFocus();

			// Hides the keyboard when a touch lands outside the focused view; the event is still
			// dispatched as usual.
			if (KeyboardHelper.isTouchOutside(v, ev))
			{
				KeyboardHelper.hideViewKeyboard(v);

			}

		}

		return super.dispatchTouchEvent(ev);
	}

	void callSeller()
	{
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed; phone comes from showGoodsInfo.
		Intent phoneAsk = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + phone));
		startActivity(phoneAsk);
	}

	void publishJudge()
	{
		if (loading)
		{
			if (!loggedIn)
			{
				LoginActivity_.intent(this).start();
			}
			else
			{
				// Type "1" marks a comment on the item itself, the only type for which submitJudge
				// attaches pictures; judgeId is empty because no comment is being answered.
				judgeType = "1";
				judgeId = "";

				// The popup is built once and then reused, by this method and by onPair. Its
				// listener reads judgeType and judgeId only at send time, so one popup serves both
				// comments and replies.
				if (commentPopup == null)
				{
					commentPopup = new CommentInputPopup(this, inputContainer);
					commentPopup.setPictureButtonVisible(true);
					commentPopup.setListener(new CommentInputPopup.CommentListener()
					{
						@Override
						public void onPictureClick()
						{
							pickImage();
						}

						@Override
						public void onSendComment(String content)
						{
							// A comment may be sent with text, with at least one picked picture,
							// or with both.
							if (!StringUtils.isEmpty(content) || a_2.f.size() > 0)
							{
								loadingDialog.showWithMessage("数据提交中...");
								submitJudge(judgeType, authorId, judgeId, content);
							}
							else
							{
								StringUtils.showToast("请输入评论内容");
							}
						}

						@Override
						public void onRecordEnd(String path){}
					});

					commentPopup.show();
				}
				else
				{
					// Clears the previous picture selection before reopening so it is not sent
					// again; if the popup is already open, the call closes it instead.
					a_2.c.clear();
					a_2.f.clear();
					a_2.a = 0;
					commentPopup.setImageList(a_2.f);
					if (commentPopup.isShowing())
					{
						commentPopup.dismiss();
					}
					else
					{
						// The picture button is turned back on because onPair hides it for
						// replies.
						commentPopup.setPictureButtonVisible(true);
						commentPopup.show();
					}
				}
			}
		}
	}

	@Override
	public void onBannerClick(int position, BannerBean bannerBean)
	{
	}

	@Override
	public void onPair(String value1, String value2)
	{
		// The pair comes from JudgeAdapter, which gets this activity as its callback. The picture
		// button is hidden because submitJudge attaches pictures only for type "1".
		judgeType = value1;
		judgeId = value2;
		Log.i("INFO", "type: " + judgeType + "    judge   " + judgeId);
		if (commentPopup == null)
		{
			commentPopup = new CommentInputPopup(this, inputContainer);
			commentPopup.setPictureButtonVisible(false);
			commentPopup.setListener(new CommentInputPopup.CommentListener()
			{
				@Override
				public void onPictureClick()
				{
					pickImage();
				}

				@Override
				public void onSendComment(String content)
				{
					if (!StringUtils.isEmpty(content) || a_2.f.size() > 0)
					{
						loadingDialog.showWithMessage("数据提交中...");
						submitJudge(judgeType, authorId, judgeId, content);
					}
					else
					{
						StringUtils.showToast("请输入评论内容");
					}
				}

				@Override
				public void onRecordEnd(String path){}
			});

			commentPopup.show();
		}
		else
		{
			a_2.c.clear();
			a_2.f.clear();
			a_2.a = 0;
			commentPopup.setImageList(a_2.f);
			if (commentPopup.isShowing())
			{
				commentPopup.dismiss();
			}
			else
			{
				commentPopup.setPictureButtonVisible(false);
				commentPopup.show();
			}
		}
	}

	// 评论/留言
	void submitJudge(String type, String author, String judgeId, String content)
	{
		ArrayList<Map<String, String>> sunPics = new ArrayList<>();

		// 评论带有图片
		if ("1".equals(type))
		{
			// Each picked path is decoded, watermarked at offset 10,10, compressed to JPEG at
			// quality 60 and Base64-encoded. A picture whose decoding throws IOException is
			// skipped, and the rest are still sent.
			for (int i = 0; i < a_2.f.size(); i++)
			{
				ArrayList<String> images = new ArrayList<>();
				try
				{
					Bitmap bitmap = a_2.a(a_2.f.get(i));

					// 添加水印
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap waterPic = WatermarkUtil.addWatermark(this, bitmap,
							BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin), 10, 10);
					waterPic.compress(Bitmap.CompressFormat.JPEG, 60, baos);

					String pic = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
					Map<String, String> sunPicMap = new HashMap<>();

					sunPicMap.put("pic", pic);
					sunPicMap.put("pic_suffix", "png");

					sunPics.add(sunPicMap);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// For any type other than "1", sunpics goes out as an empty list.
		Map<String, Object> params = new HashMap<>();
		params.put("JUDGEMETHOD", "JudgeReplyErGoods");

		params.put("userid", userInfo.userId);
		params.put("session", userInfo.session);
		params.put("gid", goodsId);

		params.put("author", author);
		params.put("type", type);
		params.put("judge_id", judgeId);
		params.put("content", content);
		params.put("sunpics", sunPics);

		// 日志中不输出session
		Map<String, Object> logParams = new HashMap<>(params);
		logParams.remove("session");
		Log.i("INFO", "发送消息： " + logParams.toString());
		// serverDaoRequestListener tells this reply apart by the same method name,
		// "JudgeReplyErGoods".
		serverDao.ServerRequestCallback(params, this);
	}

	void editGoods()
	{
		if (loading)
		{
			if ("mine".equals(source))
			{
				// Passes the values cached by saveGoodsFields; a key missing from the reply
				// arrives as the text "null", while a missing picture list arrives as null.
				EditGoodsActivity_.intentBuilder(this).setGoodsId(goodsId).setTitle(title).setDesc(simpleWords)
						.setSchoolId(unitId).setSchoolText(schoolName).setClassOneText(className1).setClassOneId(class1Id)
						.setClassTwoText(className2).setClassTwoId(class2Id).setPriceText(price).setCityName(cityName).setCityId(cityId)
						.setAreaId(areaId).setAreaName(areaName).setLunList(bannerUrls).setGridList(detailPicUrls)
						.start();
			}
			else
			{
				// 分享
				ShareHelper.showShareDialog(this, null, false, shareInfo);
			}
		}

	}

	// -------------------------------------------------------------------------------------------------------
	// init data
	void loadGoodsDetail()
	{
		Map<String, Object> params = new HashMap<>();
		params.put("JUDGEMETHOD", "SecGoodsDetail");
		params.put("goods_id", goodsId);
		// The owner's request uses the schoolId passed in; other viewers use their selected
		// school.
		if ("mine".equals(source))
		{
			params.put("school_id", schoolId);
		}
		else
		{
			params.put("school_id", selectedSchool.schoolId);
		}

		params.put("userid", userInfo.userId);
		params.put("session", userInfo.session);
		params.put("page_no", "" + pageNo);
		// Pages hold ten comments; page_no is sent as a string.
		params.put("page_size", "10");

		// 日志中不输出session
		Map<String, Object> logParams = new HashMap<>(params);
		logParams.remove("session");
		TagLogger.getInstance("INFO").info(logParams.toString());
		serverDao.ServerRequestCallback(params, this);
	}

	/**
	 * 留言
	 */
	private void showJudges(List<Map<String, Object>> mineJudges)
	{
		for (Map<String, Object> mine : mineJudges)
		{
			ItemDetailBean itemDetailBean = new ItemDetailBean();
			itemDetailBean.setCode("" + mine.get("judge_id"));
			// The comment picture URL is built only when the reply carried a "url" prefix;
			// otherwise the label is left unset.
			if (!StringUtils.isEmpty(imageUrlPrefix))
			{
				itemDetailBean.setLabel(imageUrlPrefix + mine.get("judge_pic"));
			}

			itemDetailBean.setDetail("" + mine.get("nick_name"));
			itemDetailBean.setExtra(formatTime("" + mine.get("judge_time")));
			itemDetailBean.setNote("" + mine.get("judge_content"));
			// A copy is made only when sun_pic has entries, so imageList stays null for comments
			// without pictures.
			ArrayList<String> sunPics = (ArrayList<String>) mine.get("sun_pic");
			if (sunPics != null && sunPics.size() > 0)
			{
				itemDetailBean.imageList = new ArrayList<>();
				itemDetailBean.imageList.addAll(sunPics);
			}

			// Any isSelf value other than "0", including a missing one ("null"), marks the row as
			// checked; flag works the same way for selected.
			if ("0".equals(isSelf))
			{
				itemDetailBean.setChecked(false);
			}
			else
			{
				itemDetailBean.setChecked(true);
			}

			if ("0".equals(mine.get("flag")))
			{
				itemDetailBean.setSelected(false);
			}
			else
			{
				itemDetailBean.setSelected(true);
			}

			itemDetailBean.setTag("" + mine.get("reply_content"));
			itemDetailBean.setLink(formatTime("" + mine.get("reply_time")));

			// Rows are appended, not replaced. Case 1002 starts a fresh judges list before
			// reloading page 1, and the assignment below hands that new list to the adapter.
			judges.add(itemDetailBean);
		}

		judgeAdapter.items = judges;
		judgeAdapter.notifyDataSetChanged();
	}

	private void saveGoodsFields(Map<String, Object> map)
	{
		// String.valueOf turns a missing key into the text "null". The two picture lists are cast
		// directly and stay null when absent.
		title = String.valueOf(map.get("title"));
		simpleWords = String.valueOf(map.get("simplewords"));
		schoolName = String.valueOf(map.get("school_name"));
		unitId = String.valueOf(map.get("unitid"));
		className1 = String.valueOf(map.get("class_1_name"));
		class1Id = String.valueOf(map.get("caloneid"));
		className2 = String.valueOf(map.get("class_2_name"));
		class2Id = String.valueOf(map.get("caltwoid"));
		price = String.valueOf(map.get("price"));
		cityName = String.valueOf(map.get("city_name"));
		cityId = String.valueOf(map.get("city_id"));
		areaName = String.valueOf(map.get("area_name"));
		areaId = String.valueOf(map.get("area_id"));
		bannerUrls = (ArrayList<String>) map.get("lunbopic");
		detailPicUrls = (ArrayList<String>) map.get("detailpic");
	}

	private String formatTime(String orgTime)
	{
		// Turns a 14-digit yyyyMMddHHmmss value into "MM.dd HH:mm", dropping the year and seconds.
		// A missing key arrives as "null", fails to parse, and null is returned.
		String retTime = null;
		try
		{
			SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM.dd HH:mm");

			Date ParseDate = sdfInput.parse(orgTime);
			retTime = sdfOutput.format(ParseDate);

		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return retTime;
	}

	private void showBanner(List<String> bannerUrls)
	{
		// A new list is built on every reply, so no URLs leaves the banner empty. The first URL
		// also becomes the share image.
		bannerBeans = new ArrayList<>();
		BannerBean bannerBean;
		if (bannerUrls != null && !bannerUrls.isEmpty())
		{
			shareInfo.setImageUrl(bannerUrls.get(0));
			for (int i = 0; i < bannerUrls.size(); i++)
			{
				bannerBean = new BannerBean();
				bannerBean.imageUrl = bannerUrls.get(i);
				bannerBeans.add(bannerBean);
			}
		}
		bannerView.setbeanList(bannerBeans);
		bannerView.initView();


	}

	private void showGoodsPics(ArrayList<String> picUrls)
	{
		// Emptied first because every detail reply, including each page load, rebuilds the
		// pictures.
		picContainer.removeAllViews();
		if (picUrls != null && !picUrls.isEmpty())
		{
			for (int i = 0; i < picUrls.size(); i++)
			{
				View picItemView = LayoutInflater.from(this).inflate(R.layout.item_goodsdetailpic, null);
				ImageView goodsPic = (ImageView) picItemView.findViewById(R.id.goods_pic);
				ImageLoader.getInstance(this).loadFitWidth(picUrls.get(i), R.drawable.empty_photo, goodsPic);
				// The view id holds the picture's index, so the click handler opens the pager at
				// v.getId() over the same picUrls list.
				goodsPic.setId(i);
				goodsPic.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ImagePagerActivity_.createIntentBuilder(GoodsDetailActivity.this).setPagerPosition(v.getId()).setImageType(100)
								.setResIds(picUrls).start();
					}
				});
				picContainer.addView(picItemView);
			}
		}
		else
		{
			// This toast appears on every detail reply that has no pictures, page loads included.
			StringUtils.showToast("暂无图片详情！");
		}

	}

	private void showGoodsInfo(Map<String, Object> map)
	{
		titleText.setText("" + map.get("title"));
		priceText.setText("¥" + map.get("price"));
		// A missing city or area prints as "null" in this text.
		locationText.setText(map.get("city_name") + " " + map.get("area_name"));
		browseText.setText(map.get("clicknum") + "浏览");
		descriptionText.setText("" + map.get("simplewords"));
		nicknameText.setText("" + map.get("nick_name"));
		phone = "" + map.get("phone");
		phoneText.setText("" + map.get("phone"));
		wechatText.setText("" + map.get("wchat"));

		shareInfo.setTitle("" + map.get("title"));
		shareInfo.setText("" + map.get("simplewords"));
        // The guarantee badge is hidden only for "0"; a missing flag shows it.
        if ("0".equals("" + map.get("danbao_flag")))
        {
            guaranteeImage.setVisibility(View.GONE);
        }
        else
        {
            guaranteeImage.setVisibility(View.VISIBLE);
        }
		ImageLoader.getInstance(this).load("" + map.get("headpicture"), headImage);
		sellerId = "" + map.get("userid");
	}

	void contactSeller()
	{
		// No chat opens when the author is unknown or is the viewer.
		if (StringUtils.isEmpty(authorId) || authorId.equals(userInfo.userId))
		{
			StringUtils.showToast("无法联系！");
			return;
		}

		// When disconnected, this only reconnects; the conversation is not opened by the connect
		// callback, so the user must tap again.
		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
		{
			connectChat(userInfo.token);
		}
		else
		{
			RongIM.getInstance()
					.startConversation(GoodsDetailActivity.this, Conversation.ConversationType.PRIVATE, authorId,
							nickName);
		}
	}

	/**
	 * 连接服务器
	 */
	private void connectChat(String token)
	{
		if (StringUtils.isEmpty(token))
		{
			LoginActivity_.intent(this).start();
			return;
		}
		// The dialog is shown only if it is not already up; each connect callback cancels it.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.showWithMessage("服务器断开，重新连接中~");
		}
		connectRong(token);
	}

	private void connectRong(final String token)
	{
		String packName = getApplicationInfo().packageName;
		// Connects only when the current process name equals the package name, so other processes
		// of the app never start a connection.
		if (packName.equals(App.getProcessName(getApplicationContext())))
		{
			RongIM.connect(token, new RongIMClient.ConnectCallback()
			{
				@Override
				public void onTokenIncorrect()
				{
					TagLogger.getInstance("connect").debug("--onTokenIncorrect");
					loadingDialog.cancelDialog();
				}

				@Override
				public void onSuccess(String userid)
				{

					loadingDialog.cancelDialog();
					TagLogger.getInstance("connect").debug("--onSuccess" + userid);

				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode)
				{
					loadingDialog.cancelDialog();
					TagLogger.getInstance("connect").debug("--onError" + errorCode);
				}
			});
		}
	}

	private void initBanner()
	{
		WindowManager wm = getWindow().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params;
		// The ratio is 1.0, so the banner is square: a 1080-pixel-wide screen gives 1080 by 1080.
		params = new LinearLayout.LayoutParams(width, (int) (width * 1.0 / 1.0));
		TagLogger.getInstance("INFO").info("screenWidth:--" + width);
		bannerContainer.setLayoutParams(params);
		bannerBeans = new ArrayList<>();
		bannerView = new BannerView(GoodsDetailActivity.this, bannerBeans, this);
		bannerContainer.addView(bannerView);
		bannerContainer.setFocusable(true);
		bannerContainer.setFocusableInTouchMode(true);
		bannerContainer.requestFocus();
	}

	private void pickImage()
	{
		TagLogger.getInstance("INFO").info("pickImage");
		// When read permission is missing on API 16 and up, this asks for it and returns without
		// opening the picker, so the user must tap the picture button again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat
				.checkSelfPermission(GoodsDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale),
					101);
		}
		else
		{
			TagLogger.getInstance("INFO").info("pickImage--1--");
			MultiImageSelector selector = MultiImageSelector.create(GoodsDetailActivity.this);
			selector.showCamera(true);
			// Allows up to five pictures, camera included, under request code 2; the current
			// selection is passed in so it shows as already chosen.
			selector.count(5);
			selector.multi();
			// 已选择图片
			selector.origin(a_2.f);
			selector.start(GoodsDetailActivity.this, 2);
		}

	}

	/**
	 * Build confirmation dialog to request permission
	 */
	private void requestPermission(final String permission, String rationale, final int requestCode)
	{
		// Explains the request in a dialog only when the system says a rationale should be shown;
		// otherwise it asks straight away.
		if (ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailActivity.this, permission))
		{
			new AlertDialog.Builder(GoodsDetailActivity.this).setTitle(R.string.mis_permission_dialog_title)
					.setMessage(rationale).setPositiveButton(R.string.mis_permission_dialog_ok,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ActivityCompat
									.requestPermissions(GoodsDetailActivity.this,
											new String[] {permission}, requestCode);

						}
					}).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create()
					.show();
		}
		else
		{
			ActivityCompat.requestPermissions(GoodsDetailActivity.this,
					new String[] {permission}, requestCode);
		}
	}

	/**
	 * 打开图片选择器的回调
	 */
	void onImagesPicked(int resultCode, Intent imageReturnIntent)
	{
		// A cancelled pick leaves the previous selection untouched.
		if (resultCode == Activity.RESULT_OK)
		{
			a_2.c.clear();
			a_2.f.clear();
			a_2.a = 0;

			// The returned list becomes the static selection that submitJudge reads and that
			// pickImage passes back as the picker's origin.
			a_2.f = imageReturnIntent
					.getStringArrayListExtra("select_result");

			TagLogger.getInstance("").info(a_2.f.toString());
			commentPopup.setImageList(a_2.f);
		}
	}

	void finishPage()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels any queued or running background tasks with these ids, interrupting them.
		BackgroundExecutor.cancelAll("setDate", true);
		BackgroundExecutor.cancelAll("sendMessage", true);
		// The picked pictures are static: cleared so the next item's comment does not send them.
		a_2.c.clear();
		a_2.f.clear();
		a_2.a = 0;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loggedIn = (boolean) PrefsHelper.get("other", "login_flag", 2);
	}

	@Override
	public void serverDaoRequestListener(Map<String, Object> map, String interfaceWord, int requestState)
	{
		Message msg = handler.obtainMessage();
		// States 1 and 2 go to the error case. A failed page request also lowers pageNo, so the
		// next pull retries that page.
		if (requestState == 1 || requestState == 2)
		{
			if ("SecGoodsDetail".equals(interfaceWord) && pageNo > 1) pageNo--;
			msg.what = 1;
			msg.obj = map;
			handler.sendMessage(msg);
		}
		else
		{
			// 商品详情
			if ("SecGoodsDetail".equals(interfaceWord))
			{
				// Only an ErrorCode of "0000" counts as success; anything else, including a
				// missing code, goes to case 1.
				boolean success = "0000".equals(map.get("ErrorCode"));
				if (success)
				{
					msg.what = 1001;
				}
				else
				{
					if (pageNo > 1) pageNo--;
					msg.what = 1;
				}
			}

			// 回复留言
			if ("JudgeReplyErGoods".equals(interfaceWord))
			{
				boolean success = "0000".equals(map.get("ErrorCode"));
				if (success)
				{
					msg.what = 1002;
				}
				else
				{
					msg.what = 1;
				}
			}
			// If interfaceWord matches neither method, msg.what stays 0 and handleMessage only
			// cancels the dialog.
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Bound to the looper of the thread that built the activity, so handleMessage runs on that
	 * thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// Cancelled for every message, so success and error both close the submit dialog.
			loadingDialog.cancelDialog();
			switch (msg.what)
			{
				// 异常情况
				case 1:
					// Ends the pull-up animation whether or not the request worked.
					refreshView.onRefreshComplete();
					showContent();
					if (map != null)
					{
						String errorMessage = String.valueOf(map.get("ErrorMessage"));
						showError(errorMessage);
					}
					break;
				// 请求商品详情
				case 1001:
					refreshView.onRefreshComplete();
					showContent();
					// Set even when map is null, which enables editing and commenting.
					loading = true;
					if (map != null)
					{
						Log.i("INFO", "商品详情：      " + map.toString());
						authorId = String.valueOf(map.get("userid"));
						nickName = String.valueOf(map.get("nick_name"));
						// 缓存相关字段
						saveGoodsFields(map);

						// banner
						List<String> bannerUrls = (List<String>) map.get("lunbopic");
						showBanner(bannerUrls);

						// info
						showGoodsInfo(map);

						// 图片详情
						ArrayList<String> picUrls = new ArrayList<>();
						// Detail pictures come first and the "params" picture is added last: three
						// detailpic entries plus params give four pictures, with params at index
						// 3.
						ArrayList<String> list = (ArrayList<String>) map.get("detailpic");
						String params_pic = (String) map.get("params");
						if (list != null && !list.isEmpty())
						{
							for (int i = 0; i < list.size(); i++)
								picUrls.add((list.get(i)));
						}

						if (params_pic != null && !params_pic.isEmpty())
						{
							picUrls.add(params_pic);
						}

						showGoodsPics(picUrls);


						isSelf = String.valueOf(map.get("isSelf"));
						// 留言
						List<Map<String, Object>> mineJudges = (List<Map<String, Object>>) map.get("all_judge");
						// The prefix must be stored before showJudges builds the picture URLs.
						imageUrlPrefix = (String) map.get("url");

						if (mineJudges != null && !mineJudges.isEmpty())
						{
							Log.i("INFO", "all_judge: " + mineJudges.toString());
							showJudges(mineJudges);
						}
						else
						{
							// An empty first page stays at 1. An empty later page rolls back, so a
							// pull to page 3 with nothing left returns pageNo to 2.
							if (pageNo == 1)
							{
								pageNo = 1;
							}
							else
							{
								pageNo--;
							}
							StringUtils.showToast("没有更多评价！");
						}

					}
					break;
				// 评论留言
				case 1002:
					showContent();
					if (map != null)
					{
						// Resets to page 1 with a fresh list, so the reload shows the new comment
						// without repeating older rows.
						pageNo = 1;
						judges = new ArrayList<>();
						loadGoodsDetail();
						StringUtils.showToast("评论成功！");
					}
					break;
			}
		}
	};
}
