/*
 * Hosts the mall list screen, adding a MallListFragment tagged "MallListFragment" to the container
 * only on first creation, because after a recreation the fragment manager restores the existing
 * one.
 */
package com.sankuai.meituan.pai.mall;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class MallListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);
        setTitle("\u62cd\u5546\u53a6");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.container,
                    MallListFragment.updateFooterVisibility(), "MallListFragment")
                    .commit();
        }
    }

}
