/*
 * Shows two note lists as pages of a ViewPager, with two tab labels that stay in step with the
 * current page. setupPager puts the left and right fragments into the pager. After that, tab
 * clicks move the pager and page changes restyle the tabs through selectTab. Page index 0 maps to
 * tab 1, and page 1 to tab 2. The subclass sets the view fields before setupPager runs.
 */
package com.renranor.asforum.usercenter.mynote;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyNoteFragActivity extends FragmentActivity implements View.OnClickListener{
	TextView mineTab;
	TextView evaluateTab;
	ViewPager viewPager;
	
	private List<Fragment> fragments;
	// tab 1 highlights the left tab, any other value the right one
	private void selectTab(int i){
		// Each branch swaps the text colors and background drawables of the two tabs, so the two
		// tabs always take opposite styles.
		if(i == 1){
			mineTab.setTextColor(getResources().getColor(R.color.white));
			mineTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_titlebar__leftr20));
			evaluateTab.setTextColor(getResources().getColor(R.color.titlebar));
			evaluateTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_sideline_titlebar_rightr20));
			
		}
		else{
			mineTab.setTextColor(getResources().getColor(R.color.titlebar));
			mineTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_sideline_titlebar_leftr20));
			evaluateTab.setTextColor(getResources().getColor(R.color.white));
			evaluateTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_titlebar__rightr20));
			
		}
	}
	void setupPager(){
		mineTab.setOnClickListener(this);
		evaluateTab.setOnClickListener(this);
		fragments =new ArrayList<Fragment>();
		// List order sets the page index: MyNoteLeftFragment_ is page 0 and MyNoteRightFragment_
		// is page 1, matching tabs 1 and 2.
		fragments.add(new MyNoteLeftFragment_());
		fragments.add(new MyNoteRightFragment_());
		FragmentListAdapter adapter =new FragmentListAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// The first tab is styled directly instead of being left to the page listener.
		selectTab(1);
		viewPager.setCurrentItem(0);
	}
	void goBack(){
		finish();
	}

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews of the generated subclass is satisfied.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("INFO", "i: " + position);
			// Example: swiping to page 1 calls selectTab(2), which styles the right tab as
			// selected.
			selectTab(position+1);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minenote:
			selectTab(1);
			// A click styles the tab and moves the pager. If the page changes, onPageSelected
			// applies the same style again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.evluanote:
			selectTab(2);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
