/*
 * Serves two fixed views to a ViewPager: position 0 is the province list and position 1 is the
 * downloaded list.
 */
package com.sankuai.meituan.pai.more.offlinemap;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The offline map screen's two pages: the provinces to download from, then the maps downloaded.
 */
class OfflineMapPagerAdapter extends PagerAdapter {

    private final View[] pages;

    OfflineMapPagerAdapter(ViewPager pager, View provinceList, View downloadedList) {
        this.pages = new View[]{provinceList, downloadedList};
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its own view, as instantiateItem returns it, so an identity check
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the same view object each time; destroyItem removes it again when the pager drops
        // the page.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
