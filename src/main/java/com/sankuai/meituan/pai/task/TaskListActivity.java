/*
 * Hosts the task list: only when there is no saved state is a fragment built from the intent's
 * "task_list_status" list through TaskListFragment.newInstance for the R.id.container view.
 */
package com.sankuai.meituan.pai.task;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.umeng.message.PushAgent;

public class TaskListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list);
		setTitle(R.string.title_task_list);

		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.a()
					.a(R.id.container,
							TaskListFragment.newInstance(getIntent()
							    .getIntegerArrayListExtra("task_list_status"))).a();
		}
		
		PushAgent.getInstance(this).onAppStart();
	}
}
