/*
 * Hosts a two-page pager with chat records on page 0 and the friend list on page 1, plus two text
 * tabs kept in step with the visible page. Tab clicks move the pager and restyle the tabs
 * directly, while swipes restyle them through PageChangeListener. MyFriendActivity_ fills the view
 * fields and calls initViews once its layout is set, so initViews needs them non-null.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.adapter.FragmentListAdapter;
import com.zhl.library.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyFriendActivity extends FragmentActivity implements
		View.OnClickListener {
	TextView friendRecordButton;
	TextView friendListButton;
	CustomViewPager viewPager;
	private List<Fragment> fragments;

	/**
	 * 改变标签的样式
	 */
	private void updateTabStyle(int i) {
		// Style 1 shows the record tab as selected; any other value, in practice 2, shows the list
		// tab as selected.
		if (i == 1) {
			friendRecordButton.setTextColor(getResources()
					.getColor(R.color.titlebar));
			friendRecordButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bg_white__leftr20));
			friendListButton.setTextColor(getResources().getColor(R.color.white));
			friendListButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_titlebar_sideline_white_rightr20));
		} else {
			friendRecordButton.setTextColor(getResources()
					.getColor(R.color.white));
			friendRecordButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_titlebar_sideline_white_leftr20));
			friendListButton.setTextColor(getResources().getColor(
					R.color.titlebar));
			friendListButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_white__rightr20));
		}
	}

	void initViews() {
		friendRecordButton.setOnClickListener(this);
		friendListButton.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// List order sets the page index, record fragment at 0 and list fragment at 1, which
		// onClick and onPageSelected rely on.
		fragments.add(new MyFriendrecordFragment_());
		fragments.add(new MyFriendListFragment_());
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Style 1 is applied by hand so the tabs match page 0 from the start.
		updateTabStyle(1);
		viewPager.setCurrentItem(0);
	}

	void goBack() {
		finish();
	}

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews of the generated subclass is satisfied.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.friendrecord:
			updateTabStyle(1);
			viewPager.setCurrentItem(0);
			break;
		case R.id.friendlist:
			updateTabStyle(2);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@Override
		public void onPageSelected(int i) {
			Log.i("INFO", "i: "+i);
			// Page indexes start at 0 while tab styles start at 1, so page 0 gives style 1 and
			// page 1 gives style 2.
			updateTabStyle(i + 1);
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

}
