/*
 * Hosts the point list screen: it sets the layout and title, puts one PoiListFragment into the
 * container, and tells the push agent the app has started.
 */
package com.sankuai.meituan.pai.poi;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.umeng.message.PushAgent;

public class PoiListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_list);
        setTitle("门店列表");
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().a()
                    .a(R.id.container, PoiListFragment.updateFooterVisibility())
                    .a();
        }

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

}
