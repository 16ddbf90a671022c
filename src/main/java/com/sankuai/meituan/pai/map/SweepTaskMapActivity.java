/*
 * Shows the map for one task. onCreate reads the task id from the launching intent, wires the back
 * control, and attaches a SweepTaskMapFragment that carries that id in its arguments. Each
 * onResume binds the page to its statistics channel and page id again.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class SweepTaskMapActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private SweepTaskMapFragment taskMapFragment;
    private int taskId;

    private void addTaskMapFragment() {
        // The fragment is created only when the one held in taskMapFragment is not already in the
        // manager. A fragment restored by the manager into the container is reused.
        if (taskMapFragment == null
                && getSupportFragmentManager().findFragmentById(R.id.sweet_taskinfo_lt) instanceof SweepTaskMapFragment) {
            taskMapFragment = (SweepTaskMapFragment) getSupportFragmentManager().findFragmentById(R.id.sweet_taskinfo_lt);
        }
        // Arguments are set only on a newly created fragment; a fragment restored by the manager
        // keeps the arguments it already had.
        if (!getSupportFragmentManager().getFragments().contains(taskMapFragment)) {
            taskMapFragment = new SweepTaskMapFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("taskId", taskId);
            taskMapFragment.setArguments(bundle);
            FragmentUtils.addFragment(getSupportFragmentManager(), taskMapFragment, R.id.sweet_taskinfo_lt, false, false);
        }
    }

    @Override
    public void onClick(View view) {
        // The back control is the only view handled; clicks on any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.sweet_task_back_rt:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_task);

        Intent intent = getIntent();
        // The intent extra is read under "task_id" and handed on under "taskId"; when the extra is
        // missing, the id defaults to 0.
        taskId = intent.getIntExtra("task_id", 0);
        backLayout = (RelativeLayout) findViewById(R.id.sweet_task_back_rt);
        backLayout.setOnClickListener(this);
        addTaskMapFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");  //设置渠道
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_owkzjdyn");  //重新绑定页面页面id
    }
}
