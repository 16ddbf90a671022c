/*
 * Hosts FindNewStoreNameFragment and passes the "store_name" intent extra to it as an argument
 * under the same key. On each resume it sets the statistics channel and page name for this page.
 * It also holds the result code that the fragment uses to return a chosen store.
 */
package com.sankuai.meituan.pai.findstore;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

/**
 * 找门店-门店名称
 */
public class FindStoreNameActivity extends BaseActivity {

    FindNewStoreNameFragment nameFragment;
    private String storeName;
    /**
     * The same key is used for the intent extra and for the fragment argument.
     */
    public static String STORE_NAME_KEY = "store_name";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation, storeName stays null and the fragment manager restores the fragment with
        // its saved arguments.
        if (savedInstanceState == null) {
            storeName = getIntent().getStringExtra(STORE_NAME_KEY);
            showNameFragment();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both statistics calls are keyed by this activity's page info, so they run again on every
        // resume.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "example_channel");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_i8s4zl3i");
    }

    private void showNameFragment() {
        nameFragment = new FindNewStoreNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString(STORE_NAME_KEY, storeName);
        nameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getSupportFragmentManager(), nameFragment, R.id.main_layout, false, false);
    }

    public static final int REQUEST_CODE_SEARCH = 1001;
    /**
     * FindNewStoreNameFragment returns this code with "mDupPoiInfo" in the result intent.
     */
    public static final int RESULT_STORE_SELECTED = 1002;
}
