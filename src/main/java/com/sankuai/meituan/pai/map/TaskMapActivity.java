/*
 * Hosts the task map screen. It has a title bar with a back button and a booking entry, a badge
 * that shows the booked-task count, and an OptimizeTaskMapFragment placed in task_main_layout.
 * onCreate sets up and wires the views at once. It then defers attaching the fragment and
 * requesting the count to the first idle moment of the main thread's message queue, so that work
 * runs after the pending startup messages. The count response flows through frontCountHandler into
 * updateBookedCount. onResume re-registers the statistics channel and page name each time the
 * screen comes to the front.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.GetfrontcountBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.home.BookingTaskActivity;
import com.sankuai.meituan.pai.model.FrontCountRes;
import com.sankuai.meituan.pai.model.TaskGroupTypeData;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MApiUtils;

public class TaskMapActivity extends BaseActivity {
    public RelativeLayout loadingLayout;
    private OptimizeTaskMapFragment taskMapFragment;
    private RelativeLayout mapTitleBackLayout;
    private RelativeLayout titleLayout;
    private TextView rightNumText;
    private TextView rightText;
    private TaskGroupTypeData taskGroupType;

    /**
     * A single handler instance is reused for every count request. Failures are ignored, and the
     * badge keeps whatever state it already had.
     */
    private ModelRequestHandler<FrontCountRes> frontCountHandler = new
            ModelRequestHandler<FrontCountRes>() {
                @Override
                public void onRequestFailed(MApiRequest<FrontCountRes> mApiRequest, SimpleMsg
                        simpleMsg) {

                }

                @Override
                public void onRequestFinish(MApiRequest<FrontCountRes> mApiRequest,
                                            FrontCountRes dianPingSampleDetailResponse) {

                    if (dianPingSampleDetailResponse != null && dianPingSampleDetailResponse.code
                            == 0 && dianPingSampleDetailResponse.data != null) {
                        updateBookedCount(dianPingSampleDetailResponse.data.bookedCount);
                    }
                }
            };

    /**
     * Values of 0 or less hide the badge. Values from 1 to 9 are shown as digits, so 3 shows "3".
     * Anything above 9 is capped, so 12 shows "9+". rightNumText must already have been found by
     * findViews.
     */
    private void updateBookedCount(int numStr) {
        if (numStr > 0) {
            rightNumText.setVisibility(View.VISIBLE);
            if (numStr > 9) {
                rightNumText.setText("9+");
            } else {
                rightNumText.setText(String.valueOf(numStr));
            }
        } else {
            rightNumText.setVisibility(View.GONE);
        }
    }

    /**
     * The map fragment is added before the count request is sent. This method runs from the idle
     * handler set up in onCreate.
     */
    private void initData() {
        addMapFragment();
        loadFrontCount();
    }

    private void initExtras() {

    }

    private void bindListeners() {
        mapTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBooking();
            }
        });
    }

    private void addMapFragment() {
        // First reuses a fragment that the manager already holds in task_main_layout, for example
        // one restored when the activity is recreated, so that a second map fragment is not
        // stacked on top of it.
        if (taskMapFragment == null && getSupportFragmentManager().findFragmentById(R.id
                .task_main_layout) instanceof OptimizeTaskMapFragment) {
            taskMapFragment = (OptimizeTaskMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.task_main_layout);
        }
        // A new fragment is added only when the manager does not list the current reference. This
        // includes the case where nothing was found above, because the null reference is not in
        // the list.
        if (!getSupportFragmentManager().getFragments().contains(taskMapFragment)) {

            taskMapFragment = new OptimizeTaskMapFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), taskMapFragment, R.id
                    .task_main_layout, false, false);
        }
    }

    private void openBooking() {
        Intent intent = new Intent(this, BookingTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Must run after setContentView and before bindListeners and any count update, since both
     * dereference these fields.
     */
    public void findViews() {
        mapTitleBackLayout = (RelativeLayout) findViewById(R.id.map_title_back_rt);
        titleLayout = (RelativeLayout) findViewById(R.id.task_map_title_rt);
        rightNumText = (TextView) findViewById(R.id.task_map_title_right_num);
        rightText = (TextView) findViewById(R.id.task_map_title_right);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_rt);
    }

    public void loadFrontCount() {
        GetfrontcountBin reward = new GetfrontcountBin();
        reward.cacheType = CacheType.DISABLED;
        // Caching is disabled, so the badge reflects the server count each time. The reply is
        // delivered to frontCountHandler.
        MApiUtils.getInstance(this).mApiService.exec(reward.getRequest(), frontCountHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the translucent format is in place
        // before the content view is created.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_map);
        initExtras();
        findViews();
        bindListeners();
        // Returning false removes the idle handler after its first run, so initData executes once
        // per onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                initData();
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same channel name and page id are used by the click events logged in
        // MapListAdapterHolder.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_8cw69mvh");
    }

}
