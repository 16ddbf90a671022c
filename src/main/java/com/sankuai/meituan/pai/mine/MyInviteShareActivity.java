/*
 * Hosts the invite records screen: onCreate inflates the shared container layout and commits a new
 * MyInviteShareListFragment into R.id.content.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class MyInviteShareActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		getSupportFragmentManager().beginTransaction().add(R.id.content, MyInviteShareListFragment.newInstance()).commit();
	}
	
}
