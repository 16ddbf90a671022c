/*
 * Hosts the message list screen: after inflating the shared container layout, onCreate passes a
 * new MessageListFragment for R.id.content to the support fragment manager.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class MessageCenterActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		getSupportFragmentManager().a().a(R.id.content, MessageListFragment.createEmptyContainer()).a();
	}
	
}
