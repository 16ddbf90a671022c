/*
 * Hosts the work card screen: inflates the shared base fragment layout, sets the screen title, and
 * adds one new MyWorkCardFragment into the R.id.content container.
 */
package com.sankuai.meituan.pai.mine.workcard;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class MyWorkCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        this.setTitle("我的工牌");
        MyWorkCardFragment fragment = new MyWorkCardFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }
}
