/*
 * Hosts the booked-task list. onCreate sets the main layout and adds a BookingTaskFragment into
 * main_layout. Each time the screen comes to the foreground, onResume sets the statistics channel
 * and page name for this screen's page key.
 */
package com.sankuai.meituan.pai.home;

import android.os.Bundle;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

/**
 * 我预约的任务
 */

public class BookingTaskActivity extends BaseActivity {
    private BookingTaskFragment bookingFragment;

    private void showBookingFragment() {
        bookingFragment = new BookingTaskFragment();
        FragmentUtils.addFragment(getSupportFragmentManager(), bookingFragment, R.id.main_layout, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            showBookingFragment();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_h98x6pnb");
    }
}
