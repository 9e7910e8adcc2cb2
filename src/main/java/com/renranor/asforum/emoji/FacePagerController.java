package com.renranor.asforum.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ServiceGroupAdapter;
import com.renranor.asforum.bean.ServiceBean;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of services through a ViewPager, ten to a page (two rows of five, as
 * ServiceGroupAdapter lays them out), with one dot per page under it marking the page shown.
 */
@EBean
public class FacePagerController {
	private static final int PAGE_SIZE = 10;

	private Context context;

	public FacePagerController(Context context) {
		this.context = context;
	}

	/** Replaces the pages and dots of an earlier call; taps on a service go to listener. */
	public void setup(ArrayList<ServiceBean> services, final LinearLayout dotContainer, ViewPager viewPager,
			ServiceGroupAdapter.OnServiceSelectedListener listener) {
		List<List<ServiceBean>> pages = new ArrayList<List<ServiceBean>>();
		for (int i = 0; i < services.size(); i += PAGE_SIZE) {
			pages.add(new ArrayList<ServiceBean>(services.subList(i, Math.min(i + PAGE_SIZE, services.size()))));
		}
		ServiceGroupAdapter adapter = new ServiceGroupAdapter(context, pages, R.layout.service_page);
		adapter.setListener(listener);
		viewPager.setAdapter(adapter);

		dotContainer.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.dot_image, dotContainer, false)
					.findViewById(R.id.face_dot);
			// Dots are 16x16 px with 5 px side margins, as in the emoji panel.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
			layoutParams.setMargins(5, 0, 5, 0);
			dotContainer.addView(dot, layoutParams);
		}
		if (pages.size() > 0) {
			dotContainer.getChildAt(0).setSelected(true);
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotContainer.getChildCount(); i++) {
					dotContainer.getChildAt(i).setSelected(i == position);
				}
			}
		});
	}
}
