/*
 * Runs a one-time welcome guide. onCreate inflates four guide layouts into ViewPager pages, and
 * only the last page gets an enter button. Tapping it starts MainActivity, stores "first_open" as
 * true and finishes. onPause does the same store and finish, so leaving the screen by any route
 * also ends the guide.
 */
package com.sankuai.meituan.pai.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.home.adapter.GuideViewPagerAdapter;
import com.sankuai.meituan.pai.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The pages are built in this order. The last index is the one that gets the enter button.
     */
    private static final int[] GUIDE_LAYOUTS = new int[]{R.layout.guid_view1, R.layout.guid_view2, R.layout.guid_view3,R.layout.guid_view4};
    private TextView enterButton;
    private ViewPager viewPager;
    private List<View> pages;
    private GuideViewPagerAdapter pagerAdapter;
    private int currentPage;

    private void enterMain() {
        startActivity(new Intent(this, MainActivity.class));
        SpUtils.putBoolean(this, "first_open", true);
        finish();
    }

    /**
     * Ignores any index outside 0 to 3, the range of GUIDE_LAYOUTS.
     */
    private void setPage(int page) {
        if (page >= 0 && page < GUIDE_LAYOUTS.length) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * The "enter" tag is checked first. Any other tag must be an Integer page index, or the cast
     * fails. In this code only the enter button registers this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag().equals("enter")) {
            enterMain();
        } else {
            setPage(((Integer) v.getTag()).intValue());
        }
    }

    /**
     * Every callback is empty, so page changes trigger nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pages = new ArrayList<View>();

        for (int i = 0; i < GUIDE_LAYOUTS.length; i++) {
            View newPage = LayoutInflater.from(this).inflate(GUIDE_LAYOUTS[i],
                    null);
            if (i == GUIDE_LAYOUTS.length - 1) {
                enterButton = (TextView) newPage.findViewById(R.id.btn_login);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
            } 
            pages.add(newPage);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new GuideViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This also runs after enterMain's own finish and writes the same flag again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SpUtils.putBoolean(this, "first_open", true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
