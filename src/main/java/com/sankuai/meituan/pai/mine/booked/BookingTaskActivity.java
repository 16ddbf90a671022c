/*
 * Hosts one BookingFragment in the main layout and reports this screen's page name to statistics
 * each time it resumes.
 */
package com.sankuai.meituan.pai.mine.booked;

import android.os.Bundle;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class BookingTaskActivity extends BaseActivity {

    private BookingFragment bookingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another would stack a duplicate. bookingFragment stays null in that case.
        if (savedInstanceState == null) {
            showBookingFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_h98x6pnb");
    }

    private void showBookingFragment() {
        bookingFragment = new BookingFragment();
        FragmentUtils.addFragment(getSupportFragmentManager(), bookingFragment, R.id.main_layout, false, false);
    }
}
