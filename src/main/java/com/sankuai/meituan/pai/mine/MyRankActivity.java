/*
 * Hosts the rank screen: it sets the title and adds a MyRankFragment to R.id.content only when
 * savedInstanceState is null, so a recreated activity relies on the fragment manager's restored
 * fragment.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.umeng.message.PushAgent;

public class MyRankActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		setTitle(R.string.title_my_rank);
		if (savedInstanceState == null) {
			getSupportFragmentManager().a().a(R.id.content, MyRankFragment.newInstance()).a();
		}
		PushAgent.getInstance(MyRankActivity.this).onAppStart();
	}

}
