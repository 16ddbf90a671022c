package com.sankuai.meituan.pai.wallet;

import android.os.Bundle;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

/**
 * 我的排名
 */
public class MyRankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // On first creation, places a new MyRankFragment in the content container of the shared
        // fragment layout. Page statistics are set again on every resume.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, MyRankFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_1zv8eqht");
    }
}
