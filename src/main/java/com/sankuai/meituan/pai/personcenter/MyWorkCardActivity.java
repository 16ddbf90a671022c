/*
 * Hosts MyWorkCardFragment by adding it to the R.id.content container of a generic fragment layout
 * when created, and sets this page's statistics channel and name on each resume.
 */
package com.sankuai.meituan.pai.personcenter;

import android.os.Bundle;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class MyWorkCardActivity  extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        MyWorkCardFragment fragment = new MyWorkCardFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_7fqb7z0t");
    }
}
