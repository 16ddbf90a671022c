/*
 * Pages through a fixed list of prebuilt views, adding each view to the ViewPager when its page is
 * created and removing it when the page is destroyed.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页面 viewPager Adapter
 */

public class GuideViewPagerAdapter extends PagerAdapter {
    //界面列表
    private List<View> pageViews;

    public GuideViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pageViews.get(position), 0);
        // The view itself is returned as the page key, which lets isViewFromObject match pages by
        // identity.
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pageViews != null ? pageViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
}
