/*
 * Shows the submission-succeeded screen for the task id passed in the intent, with one button as
 * the only way out, since the title-bar back is hidden and the system back press is swallowed. In
 * a task-package flow the button posts a "streetSuccessPage" PageEvent, which closes
 * ShootingStatusActivity, then a TaskIdEvent carrying the parsed id, and closes. In any other
 * flow, or when the id cannot be parsed, it opens MainActivity on tab index 1.
 */
package com.sankuai.meituan.pai.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.camera.picedit.PicEditConfig;
import com.sankuai.meituan.pai.pkgtaskinfo.event.PageEvent;
import com.sankuai.meituan.pai.pkgtaskinfo.event.TaskIdEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 提交成功界面
 */
public class SuccessStatusActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private TextView titleView;
    private Button checkTaskButton;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_status);
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getStringExtra("taskId");
        }
        backButton = (RelativeLayout) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title_tv);
        checkTaskButton = (Button) findViewById(R.id.check_task_button);
        // Same task-package test as in onClick, so the label matches the action taken.
        if (PicEditConfig.getInstance().isFromTaskPackage() && !TextUtils.isEmpty(PicEditConfig.getInstance().getTaskPackageId())) {
            checkTaskButton.setText("返回任务包详情页");
        } else {
            checkTaskButton.setText("返回首页");
        }
        // INVISIBLE rather than GONE keeps the back area's space in the title layout while hiding
        // it.
        backButton.setVisibility(View.INVISIBLE);
        titleView.setText("提交成功");
        // Half the screen width minus 20 pixels, e.g. 720 pixels wide gives 340.
        int itemWidth = (getResources().getDisplayMetrics().widthPixels / 2) - 20;
        checkTaskButton.setWidth(itemWidth);
        checkTaskButton.setOnClickListener(this);
        trackPage("c_ls08gl2k");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_task_button:
                if (PicEditConfig.getInstance().isFromTaskPackage() && !TextUtils.isEmpty(PicEditConfig.getInstance().getTaskPackageId())) {
                    try {
                        // Posted first, so a registered ShootingStatusActivity finishes before the
                        // TaskIdEvent goes out.
                        EventBus.getDefault().post(new PageEvent("streetSuccessPage"));
                        // Long.parseLong throws NumberFormatException for a null or non-numeric
                        // taskId, which lands in the catch below.
                        TaskIdEvent event = new TaskIdEvent(Long.parseLong(taskId));
                        EventBus.getDefault().post(event);
                        finish();
                    } catch (NumberFormatException e) {
                        // Fallback when the id is unusable: the same home navigation as the
                        // non-package branch.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("NAME_TAB_INDEX", 1);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    //非sssq商户任务包入口进入，并且从提交到这里
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NAME_TAB_INDEX", 1);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Empty body, so the system back press does nothing here.
     */
    @Override public void onBackPressed() {

    }
}
