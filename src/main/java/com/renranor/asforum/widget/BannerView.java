/*
 * Shows BannerBean items as pages in a ViewPager with a row of indicator dots, one per item, and
 * turns the pages on a timer. The three-argument constructor stores the data and click listener,
 * then builds the pager, adapter, dots and timer. A single-thread scheduler advances
 * currentPosition and posts an empty message; the handler then moves the pager. The page listener
 * keeps currentPosition and the highlighted dot in step with both timed and swiped changes.
 * Attaching to a window restarts the timer after a detach, and detaching stops it.
 */
package com.renranor.asforum.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.BannerAdapter;
import com.renranor.asforum.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告控件
 * 
 */
public class BannerView extends LinearLayout {
	//页面分割标示
	private LinearLayout pointLayout;
	//每个广告页面对应的标示点
	private List<ImageView> pointViews;
	private ViewPager viewPager;
	private BannerAdapter adapter;
	private PageChangeListener pageListener;
	
	private ScheduledExecutorService scheduler;

	//是否显示控制项
	private boolean showOrClose;
	//当前显示的图片位置
	private int currentPosition = 0;
	//自动滚动间隔时间
	private int fixedRate = 5;

	/**
	 * The scheduler thread must not touch the pager, so it only sends a bare message and this
	 * handler, created with the view, applies whatever currentPosition holds when the message is
	 * handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			viewPager.setCurrentItem(currentPosition);
		}
	};

	private Context context;
	
	private ArrayList<BannerBean> beanList;
	
	private OnBannerClickListener listener;
	
	/**
	 * Only calls super: no layout is inflated and the data, adapter and pager fields stay null
	 * until initView runs.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initView runs at once, so the adapter gets showOrClose as false; calling setShowOrClose
	 * afterwards does not reach the existing adapter.
	 */
	public BannerView(Context context,ArrayList<BannerBean> beanList,OnBannerClickListener listener) {
		super(context);
		this.context = context;
		this.beanList = beanList;
		this.listener = listener;
		initView();
	}

	/**
	* 开始自动轮播
	*/
	private void startAutoScroll() {
		// The first tick comes after 1 second and then every fixedRate seconds; changing fixedRate
		// later only affects the next start.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, fixedRate, TimeUnit.SECONDS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// pageListener is set only when initView saw a non-empty list, so this restarts the timer
		// after a detach nulled the scheduler, never for an empty banner.
		if (scheduler == null && pageListener != null && beanList != null && beanList.size() != 0) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the scheduler lets onAttachedToWindow start a fresh one; clearing the handler
		// drops any page move still queued.
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	* 初始化相关Data
	*/
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.banner, this);
		pointLayout = (LinearLayout) findViewById(R.id.layout_point);
		//清除所有标示
		pointLayout.removeAllViews();
		//初始化标示数据
		pointViews = new ArrayList<ImageView>();
		
		viewPager = (ViewPager) findViewById(R.id.banner_vwp);
		//清除所有数据
		viewPager.removeAllViews();
		
		adapter = new BannerAdapter(this.context, beanList, R.layout.imageview,showOrClose);
		adapter.setListener(listener);
		viewPager.setAdapter(adapter);

		// With a null or empty list there are no dots, no page listener and no timer.
		if (beanList != null && beanList.size() != 0) {
			for (int i = 0; i < beanList.size(); i++) {
				ImageView imageView = null;
				// The first dot uses the highlighted layout so it matches selectedIndex starting
				// at 0.
				if (i == 0) {
					imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.point2, null);
				} else {
					imageView = (ImageView) LayoutInflater.from( getContext()).inflate(R.layout.point, null);
				}

				// Sizes and margins are raw pixels, not density-scaled.
				LayoutParams lp = new LayoutParams(15, 15);
				lp.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(lp);
				pointViews.add(imageView);
				pointLayout.addView(imageView);
			}

			pageListener = new PageChangeListener();
			viewPager.addOnPageChangeListener(pageListener);

			// Stops an earlier timer so that calling initView again never leaves two schedulers
			// running.
			if (scheduler != null) {
				scheduler.shutdown();
				scheduler = null;
			}
			startAutoScroll();
		}
	}
	
	//获取自动滚动间隔时间
	public int getFixedRate() {
		return this.fixedRate;
	}
	
	//获取image数据
	public ArrayList<BannerBean> getbeanList() {
		return this.beanList;
	}
	
	//设置自动滚动间隔时间
	public void setFixedRate(int temp) {
		this.fixedRate = temp;
	}
	
	//设置是否显示控制项
	public void setShowOrClose(boolean temp) {
		this.showOrClose = temp;
	}
	
	//设置广告数据（不刷新页面）
	public void setbeanList(ArrayList<BannerBean> temp) {
		this.beanList = temp;
	}
	
	//设置广告数据并刷新页面
	public void setbeanList2(ArrayList<BannerBean> temp) {
		// Rebuilds the dots for the new list and resets selectedIndex so the next selection clears
		// dot 0. Setting the adapter again makes the pager rebuild its pages; currentPosition is
		// kept, not reset, and the timer is not restarted here.
		this.beanList = temp;
		adapter.items = temp;
		pointLayout.removeAllViews();
		pointViews.clear();
		if (temp != null) {
			for (int i = 0; i < temp.size(); i++) {
				ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(i == 0 ? R.layout.point2 : R.layout.point, null);
				LayoutParams lp = new LayoutParams(15, 15);
				lp.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(lp);
				pointViews.add(imageView);
				pointLayout.addView(imageView);
			}
		}
		if (pageListener != null) {
			pageListener.selectedIndex = 0;
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition,false);
	}
	
	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps to the first page: with 3 items, position 2 becomes 0.
				currentPosition = (currentPosition + 1) % beanList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	* 当ViewPager中页面的状态发生改变时调用
	*/
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int selectedIndex = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Storing the selected page lets the timer continue from a swiped page. For example,
			// with 4 items and page 2 selected, the old dot is reset to normal and dot 2 is
			// focused.
			currentPosition = arg0;
			//获得当前正在被选中的分集标示
			int newPosition = currentPosition % beanList.size();
			//把之前的选中项恢复成未选中状态
			pointViews.get(selectedIndex).setBackgroundResource(R.drawable.dot_normal);
			//把新的选中项描述为选中状态
			pointViews.get(newPosition).setBackgroundResource(R.drawable.dot_focused);
			//最新被选中项目赋值给旧值
			selectedIndex = newPosition;
		}
	}
	
	//外部实现的接口类
	public interface OnBannerClickListener {
		/**
		 * Passed to the adapter through setListener in initView; the position and bean come from
		 * there.
		 */
		public void onBannerClick(int position, BannerBean bean);
	}
}
