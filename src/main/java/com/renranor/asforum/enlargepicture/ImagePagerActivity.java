/*
 * Hosts a swipeable pager of full-screen images with a one-based page indicator. The image list,
 * start position and image type are filled in by a subclass before initPagerViews runs.
 * initPagerViews builds the adapter, wires page-change handling and jumps to the start page. Each
 * page is an ImageDetailFragment, and a tap on it closes the activity.
 */
package com.renranor.asforum.enlargepicture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.enlargepicture_library.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements ImageDetailFragment.OnImageActionListener {

    ArrayList<String> imageUrls; // 图片地址列表
    int pagerPosition; // 当前显示的位置
    /**
     * Static so that ImageDetailFragment can read it without a reference to the activity; it is
     * shared by all instances and overwritten by each launch.
     */
    public static int imageType; //图片类型
    private ImagePagerAdapter adapter;
    HackyViewPager pager;

    TextView indicator;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page under STATE_POSITION.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    private void setupPager() {
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Each selection is also broadcast with action onChangePagerListener and the new
                // index in the onChange extra, so other components can follow the current page.
                Intent mIntent = new Intent("onChangePagerListener");
                mIntent.putExtra("onChange", position);
                sendBroadcast(mIntent);
                // The indicator is one-based: position 0 of 5 images is formatted with arguments 1
                // and 5.
                String text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onImageClick() {
        finish();
    }

    @Override
    public void onImageLongClick() {
    }

    void initPagerViews() {
        adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        setupPager();

        indicator.setVisibility(View.VISIBLE);
        // The text starts at page 1; when the pager later moves to another page, onPageSelected
        // rewrites it.
        String text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);

        // Needs pager and indicator assigned first; the subclass calls this only after finding
        // those views.
        pager.setCurrentItem(pagerPosition);
    }

    /**
     * 功能描述: 图片详情
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing list gives an empty pager instead of a NullPointerException.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this for pages that have no fragment, creating a
            // fresh fragment per image.
            return ImageDetailFragment.newInstance(imageUrls.get(position));
        }
    }
}
