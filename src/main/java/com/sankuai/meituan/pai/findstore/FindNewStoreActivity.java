/*
 * Hosts FindStoreFragment in the main layout, built from the "storeName" intent extra, and resizes
 * the window when the soft keyboard opens.
 */
package com.sankuai.meituan.pai.findstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class FindNewStoreActivity extends BaseActivity {


    FindStoreFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a duplicate; the fragment field then stays null.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        String name = getIntent().getStringExtra("storeName");
        fragment = FindStoreFragment.newInstance(name);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.main_layout, false, false);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
