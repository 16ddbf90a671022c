/*
 * Hosts the search screen: it sets the activity layout and then hands all search UI to a newly
 * attached search fragment.
 */
package com.sankuai.meituan.pai.search;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    private SearchFragment searchFragment;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the fragment is placed into a container view that
        // this layout defines.
        setContentView(R.layout.activity_search);
        searchFragment = NaviHelper.attachSearchFragment(this, getSupportFragmentManager());
    }


}
