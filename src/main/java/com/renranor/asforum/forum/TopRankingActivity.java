/*
 * Shows one vote's header details and its ranking list, fetched from the server with a RankingList
 * request. initPage needs voteArea and the views already set; it binds the header, attaches the
 * adapter, disables pull-to-refresh and sends the request. The reply arrives in
 * serverDaoRequestListener and becomes a Message for messageHandler. On success, populateRanking
 * replaces the adapter's items.
 */
package com.renranor.asforum.forum;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.RankingAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.TopRankingBean;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopRankingActivity extends BaseActivity implements IServerDaoRequestListener
{
	SelectedSchoolEntity selectedSchool;
	NoScrollListView rankingList;
	ImageView coverImage;
	TextView titleText,timeText,subtitleText,followNumText,voteNumText,signupNumText;
	PullToRefreshScrollView refreshView;
	ServerDao serverDao;
	FrameLayout frameContainer;
	LinearLayout rootLayout;
	
	VoteareaBean voteArea;
	
	private List<TopRankingBean> rankingItems;
	private RankingAdapter rankingAdapter;
    
	@Override
	protected void onRefresh()
	{
		
	}
	
	void initPage()
	{
		inflater = getLayoutInflater();
        setMainView(frameContainer);
        bindVoteArea();
        rankingAdapter=new RankingAdapter(this, rankingItems, R.layout.item_topranking);
		rankingList.setAdapter(rankingAdapter);
		
		// Moves focus onto the root layout so no child view starts focused.
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.requestFocus();
		// Pull gestures are disabled, so the single request at the end of this method is the only
		// load.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		requestRanking();
	}
	
	/**
	 * Sends the school id and the vote id from voteArea, so voteArea must be set before this runs.
	 */
	void requestRanking()
	{
		Map<String, Object> params = new HashMap<String, Object>();    
		params.put("JUDGEMETHOD", "RankingList");
		params.put("School_id", selectedSchool.schoolId);
		params.put("Vote_id", voteArea.id);
		
		TagLogger.getInstance("INFO").info(""+params.toString());
		serverDao.ServerRequestCallback(params, this);
	}
	
	
	void goBack()
	{
		finish();
	}
	
	/**
	 * Cancels background tasks tagged RankingList once the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BackgroundExecutor.cancelAll("RankingList", true);
	}
	
	/**
	 * Builds a fresh list rather than appending, so each reply replaces the whole ranking.
	 * String.valueOf turns a missing key into the text null, so a row without Vote_name shows
	 * null.
	 */
	private void populateRanking(List<Map<String, Object>> itemList)
	{
		rankingItems = new ArrayList<TopRankingBean>();
		
		for (Map<String, Object> map : itemList)
		{
			TopRankingBean rankItem = new TopRankingBean();
			rankItem.rank 		= String.valueOf(map.get("Vote_ranking"));
			rankItem.userno 	= String.valueOf(map.get("Vote_userno"));
			rankItem.name 	= String.valueOf(map.get("Vote_name"));
			rankItem.votenum 		= String.valueOf(map.get("Vote_votenum"));

			rankingItems.add(rankItem);

		}
		rankingAdapter.items=rankingItems;
		rankingAdapter.notifyDataSetChanged();
	}
	
	private void bindVoteArea()
	{
		titleText.setText(voteArea.title);
		timeText.setText(voteArea.time);
		// Only the first picture is loaded as the cover. A null or empty list leaves the image
		// view unchanged.
		if (voteArea.listPic!=null&&voteArea.listPic.size()>0)
		{
			ImageLoader.getInstance(this).load(voteArea.listPic.get(0), coverImage);
		}
		subtitleText.setText(voteArea.subtitle);
		followNumText.setText(voteArea.follownum);
		voteNumText.setText(voteArea.votenum);
		signupNumText.setText(voteArea.signupnum);
	}
	
	/**
	 * Every reply first ends any refresh indicator. Code 1 shows ErrorMessage through showError,
	 * and 1001 switches to content and reads Ranklist as a list of maps.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Map<String, Object> reponseMap = (Map<String, Object>) msg.obj;
			refreshView.onRefreshComplete();
			switch (msg.what)
			{
				case 1:
					if (reponseMap != null)
					{
						String message = String.valueOf(reponseMap.get("ErrorMessage"));
						showError(message);
					}
					break;
				case 1001:
					if (reponseMap != null)
					{
						showContent();
						List<Map<String, Object>> voteList = (List<Map<String, Object>>) reponseMap.get("Ranklist");
						populateRanking(voteList);
					}
					break;
			}
		}
	};

	/**
	 * Events 1 and 2 are treated as errors. A RankingList reply with ErrorCode 0000 becomes 1001,
	 * and any other code becomes 1. Another request name leaves what at 0, which the handler
	 * ignores after ending the refresh.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> responseMap, String request, int requestEvent)
	{
		TagLogger.getInstance("serverDaoRequestListener").info(responseMap.toString());
		
		Message message =messageHandler.obtainMessage();
		if (requestEvent == 1 || requestEvent==2)
		{
			message.what = 1;
			message.obj = responseMap;
			messageHandler.sendMessage(message);
			return;
		}
		if ("RankingList".equals(request))
		{
			if ("0000".equals(responseMap.get("ErrorCode")))
			{
				message.what = 1001;
			}
			else 
			{
				message.what = 1;
			}
		}
		message.obj = responseMap;
		messageHandler.sendMessage(message);
	}

}
