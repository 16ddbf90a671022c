/*
 * Hosts the storefront picture-edit fragments, reading taskid and floor from the query of the
 * intent's data URI. Each resume logs a page view and opens the edit page through PicEditLauncher
 * only while the fragment back stack is empty, so returning to this activity does not stack
 * another copy. Back presses finish the activity at one entry or fewer, returning floor when a
 * taskId exists. At exactly two entries, a visible fragment tagged "shoppingPicPage" may consume
 * the press first.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 橱窗图片编辑页面
 */
public class ShoppingPicEditActivity extends BaseActivity {
    public static final int PIC_EDIT_LIMIT = 600;
    // 任务ID key
    public static final String TASK_ID_KEY = "taskid";
    // 楼层信息KEY
    public static final String FLOOR_KEY = "floor";

    private String taskId;
    private String floor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when the keyboard opens and keeps it hidden when the screen first
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_sweet_pic_edit);

        // Without a data URI both values stay null and are passed to the launcher as null.
        if (getIntent() != null && getIntent().getData() != null) {
            taskId = getIntent().getData().getQueryParameter(TASK_ID_KEY);
            floor = getIntent().getData().getQueryParameter(FLOOR_KEY);
        }
    }

    @Override
    protected void onResume() {
        final String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Map<String, Object> valLab = new HashMap<>();
        // The page view is written with an empty attribute map before super.onResume runs.
        Statistics.getChannel("pdc").writePageView(pageInfoKey, "c_nf4fstayc", valLab);
        super.onResume();
        // The empty-stack check prevents a second edit page on later resumes.
        if (getSupportFragmentManager().getBackStackEntryCount()<1) launchPicEditPage();
    }

    private void launchPicEditPage() {
        PicEditLauncher.launch(getSupportFragmentManager(), taskId, floor);
    }

    @Override
    public void onBackPressed() {
        //当前fragment 是否可以finish
        FragmentManager fragmentManager = getSupportFragmentManager();
        // At the root fragment, back closes the activity. A result with the floor is set only when
        // taskId is non-empty; otherwise the caller gets Android's default canceled result.
        if (fragmentManager.getBackStackEntryCount() <=1 ){
            if (!TextUtils.isEmpty(taskId)) {
                Intent intent = new Intent();
                intent.putExtra(FLOOR_KEY, floor);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            if (fragmentManager.getBackStackEntryCount() == 2) {
                try {
                    // A fragment of another type under this tag throws ClassCastException, which
                    // the catch turns into a normal back.
                    ShoppingPicFragment pic = (ShoppingPicFragment) fragmentManager.findFragmentByTag("shoppingPicPage");
                    if (pic != null && pic.isVisible()) {
                        // True means the fragment handled back itself, so nothing is popped.
                        if (pic.handleBackPressed()) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    super.onBackPressed();
                    return;
                }
                // Otherwise the default behavior pops the top fragment.
                super.onBackPressed();
            }
        }
    }


}
