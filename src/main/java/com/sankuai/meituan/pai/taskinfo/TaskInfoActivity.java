/*
 * Hosts a TaskInfoFragment for one POI id passed in the intent, and tags the screen for statistics
 * on each start. On a fresh create it reads POI_ID, defaulting to 0, and adds the fragment with
 * that id under FRAGMENT_POI_ID. After recreation it adds nothing, because the fragment manager
 * restores the fragment together with its arguments.
 */
package com.sankuai.meituan.pai.taskinfo;

import android.os.Bundle;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.FragmentUtils;

/**
 * TaskInfo Activity
 */
public class TaskInfoActivity extends BaseActivity {

    public static final String POI_ID = "poi_id";
    public static final String FRAGMENT_POI_ID = "fragment_poi_id";

    private long poiId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // poiId and taskInfoFragment are set only on a fresh create; after recreation they stay 0
        // and null.
        if (savedInstanceState == null) {
            poiId = getIntent().getLongExtra(POI_ID, 0);
            addTaskInfoFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, so the page name and channel are applied again each time the screen
        // comes back into view.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_xz0z08rs");
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
    }

    private TaskInfoFragment taskInfoFragment;

    private void addTaskInfoFragment() {
        taskInfoFragment = new TaskInfoFragment();
        Bundle args = new Bundle();
        args.putLong(FRAGMENT_POI_ID, poiId);
        taskInfoFragment.setArguments(args);
        FragmentUtils.addFragment(getSupportFragmentManager(), taskInfoFragment, R.id.main_layout, false, false);
    }

}
