/*
 * Hosts SearchTypeFragment in the main layout, adding it only on a fresh start so a recreate
 * reuses the restored one. On each resume it sets the statistics channel and page name for this
 * page. Its request and result codes link it to FourLevelFragment, which opens it, and
 * FindTypeActivity, which reads its result.
 */
package com.sankuai.meituan.pai.findstore;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class SearchTypeActivity extends BaseActivity {

    public static final int REQUEST_CODE_SEARCH = 3001;
    public static final int RESULT_CODE_SEARCH = 3002;
    SearchTypeFragment searchTypeFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            addSearchTypeFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so the page name is set again whenever this screen comes back
        // to the front.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_379el8v5");
    }

    private void addSearchTypeFragment() {
        searchTypeFragment = new SearchTypeFragment();
        FragmentUtils.addFragment(getSupportFragmentManager(), searchTypeFragment, R.id.main_layout, false, false);

    }
}
