/*
 * Shows the screen reached after shooting a task, using the taskId and userTaskId from the
 * launching intent. Its link opens a street-edit deep link built from those ids. Its single button
 * either closes this screen or goes home, chosen by whether PicEditConfig reports a task-package
 * flow with a non-empty package id. It is registered on the default EventBus from onCreate to
 * onDestroy, so a PageEvent named "streetSuccessPage", which SuccessStatusActivity posts, also
 * closes it.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍摄完成界面
 */
public class ShootingStatusActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private TextView titleView;
    private TextView urlView;
    private Button homepageButton;
    /**
     * Both ids stay null when the intent lacks the extras.
     */
    private String taskId;
    private String userTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shooting_status);
        // Registering here pairs with the unregister in onDestroy, so the bus stops delivering to
        // this activity once it is destroyed.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getStringExtra("taskId");
            userTaskId = intent.getStringExtra("userTaskId");
        }
        backButton = (RelativeLayout) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title_tv);
        urlView = (TextView) findViewById(R.id.row1_url);
        homepageButton = (Button) findViewById(R.id.back_homepage_button);
        // onClick tests the same condition again, so the button label and its action stay in step
        // as long as PicEditConfig does not change in between.
        if (PicEditConfig.getInstance().isFromTaskPackage() && !TextUtils.isEmpty(PicEditConfig.getInstance().getTaskPackageId())) {
            homepageButton.setText("返回任务包详情页");
        } else {
            homepageButton.setText("返回首页");
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("拍摄完成");
        // Half the screen width less 20 pixels; a 1080-pixel-wide screen gives a 520-pixel button.
        int itemWidth = (getResources().getDisplayMetrics().widthPixels / 2) - 20;
        homepageButton.setWidth(itemWidth);
        urlView.setOnClickListener(this);
        homepageButton.setOnClickListener(this);
        trackPage("c_4spqge23");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row1_url:
                // With String.format, a null id is written into the URL as the text "null".
                openUrl(String.format("paidian://coverstreetedit?taskid=%s&usertaskid=%s&shootingCompleted=1", taskId, userTaskId));
                break;
            case R.id.back_homepage_button:
                //sssq商户任务包入口进入，并且从拍摄到这里
                if (PicEditConfig.getInstance().isFromTaskPackage() && !TextUtils.isEmpty(PicEditConfig.getInstance().getTaskPackageId())) {
                    // Task-package flow: closing returns to whatever screen lies below this one in
                    // the stack.
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP removes any activities stacked above an existing MainActivity in
                    // the task, instead of adding another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }

    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishTask(PageEvent event) {
        // Any other page name is ignored.
        if ("streetSuccessPage".equals(event.pageName)) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
