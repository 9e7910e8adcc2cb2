/*
 * Pages a fixed list of prebuilt views in a ViewPager: instantiateItem adds the view at the given
 * position to the pager and returns the view itself as the page key, isViewFromObject compares by
 * identity, and destroyItem removes that view again. No state is saved or restored.
 */
package com.renranor.asforum.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FacePagerAdapter extends PagerAdapter {
	private List<View> pages = null;

	public FacePagerAdapter(List<View> pages) {
		super();
		this.pages = pages;
	}

	@Override
	public void destroyItem(View appImage, int position, Object object) {
		((ViewPager) appImage).removeView(pages.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Object instantiateItem(View appImage, int position) {
		((ViewPager) appImage).addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
