/*
 * Pages through full-size images of a SweetStreet list in a ViewPager, with one zoomable
 * ZoomImageView per page loaded from the item's path. The adapter keeps a reference to the
 * caller's list rather than a copy, so changes the caller makes show up after
 * notifyDataSetChanged. It also tracks the page the ViewPager marks as primary, so callers can
 * reach that page's zoom view.
 */
package com.sankuai.meituan.pai.camera.picedit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.camera.picedit.widget.ZoomImageView;
import com.sankuai.meituan.pai.dao.SweetStreet;

import java.util.List;

public class SweetPageAdapter extends PagerAdapter {
    private Context context;
    private List<SweetStreet> streets;
    private View currentView;

    public SweetPageAdapter(Context context, List<SweetStreet> streets) {
        super();
        this.context = context;
        this.streets = streets;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so a removed item does not leave a stale page behind.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        ZoomImageView imageView = new
                ZoomImageView(context);

        imageView.setIsZoomEnabled(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);
        String description = streets.get(position).getPath();
        Glide.with(context)
                .load(description)
                .placeholder(R.mipmap.icon_holder_square)
                .error(R.mipmap.icon_holder_square)
                .into(imageView);

        // The view itself is the page key that isViewFromObject compares by identity and that
        // destroyItem removes.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return streets.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object
            object) {
        // The ViewPager passes in the object that instantiateItem returned, so currentView is
        // always a ZoomImageView or null.
        currentView = (View) object;
    }

    /**
     * The shown street was taken out of the list that this adapter shares with its page: the
     * pages are built again without it.
     */
    public void removeCurrentPage() {
        // Cleared first so that currentZoomView returns null until the rebuilt pager reports a new
        // primary page.
        currentView = null;
        notifyDataSetChanged();
    }

    /**
     * Returns null before any page has become primary, and again right after removeCurrentPage.
     */
    public ZoomImageView currentZoomView() {
        return (ZoomImageView) currentView;
    }


}
