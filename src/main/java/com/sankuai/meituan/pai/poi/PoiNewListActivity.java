/*
 * Shows a paged, pull-to-refresh list of POI tasks near the device, optionally filtered by a group
 * id from the Intent, and lets the user book one. `refreshTasks(true)` resets `page` to 1 and
 * `showTaskList` replaces the adapter's contents. Load-more increments `page` first and
 * `appendTasks` adds the results, and both failure paths of a load-more step `page` back. Pages
 * hold 20 items, and a page shorter than 20 ends load-more. Booking requires a logged-in user; on
 * success the booked item moves to the top of the list.
 */
package com.sankuai.meituan.pai.poi;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.cache.CacheManager;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.common.util.TimeFormatter;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.api.BookTaskApi;
import com.sankuai.meituan.pai.poi.api.TaskPoiApi;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.meituan.passport.UserCenter;

import java.util.List;

import roboguice.inject.InjectView;

public class PoiNewListActivity extends BaseActivity {

    private TaskPoiAdapter adapter;
    private RefreshRecyclerView recyclerView;
    @InjectView(R.id.no_data_tv)
    TextView noDataView;
    /**
     * One-based page number. It is incremented before a load-more request and decremented when
     * that request cannot be made or fails, so the next attempt asks for the same page again.
     */
    private int page = 1;
    private TextView headerView;

    @InjectView(R.id.back)
    RelativeLayout backButton;
    @InjectView(R.id.scroll_to_top)
    ImageView scrollToTopButton;

    /**
     * Sent as the group filter with every request; it stays at this default when the Intent has no
     * "groupId" extra.
     */
    private String groupId = "";

    /**
     * Radius argument passed to `TaskPoiApi.load` with every request.
     */
    private int searchRadius =  10000;
    private BookListener<TaskPoi> bookListener = new BookListener<TaskPoi>() {
        @Override
        public void onBook(TaskPoi taskPoi) {
            // A null item from the adapter is ignored instead of being booked.
            if (taskPoi != null)
                bookTask(taskPoi);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_list_layout);
        Toolbar toolbar = getToolbar();
        // The toolbar is hidden and the layout's own back button closes the screen instead.
        toolbar.setVisibility(View.GONE);

        Bundle bundle =  getIntent().getExtras();
        if (null != bundle && bundle.containsKey("groupId")){
            groupId = bundle.getString("groupId");
        }

        adapter = new TaskPoiAdapter(this, bookListener);

        headerView = new TextView(this);
        // Width -1 is `MATCH_PARENT`; the 48 dp height is converted to pixels for this device.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(-1, DipAndPxUtils.dip2px(this, 48)));
        headerView.setTextSize(14);
        headerView.setTextColor(getResources().getColor(R.color.black2));
        headerView.setGravity(Gravity.CENTER);
        headerView.setBackgroundColor(getResources().getColor(R.color.gray));
        headerView.setText("可预约5km内门店任务，任务需在30分钟内完成");

        recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                refreshTasks(true);
            }
        });
        recyclerView.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                // The page is advanced before loading; `loadTasks` undoes this on failure.
                page++;
                refreshTasks(false);
            }
        });
        // The first load is posted to run after `onCreate` returns, rather than inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshTasks(true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new ScrollListener());


    }

    private void loadTasks(final boolean refresh) {
        Location location = RealTimeLocation.getInstance(this).getLocation();
        // With no location fix, no request is sent; the spinner is stopped and a load-more rolls
        // its page back.
        if (location == null) {
            Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
            recyclerView.dismissSwipeRefresh();
            if (!refresh) {
                page--;
            }
        } else {
            // Coordinates are sent in micro-degrees.
            int lng = (int) (location.getLongitude() * 1e6);
            int lat = (int) (location.getLatitude() * 1e6);
            // Arguments are the radius, micro-degree coordinates, group id, current page and a
            // page size of 20. Example: latitude 39.9087 becomes 39908700, and any fraction is
            // truncated toward zero by the cast.
            TaskPoiApi.load(this,searchRadius, lng, lat,groupId, page, 20, new ResultCallback<List<TaskPoi>>() {
                @Override
                public void onSuccess(List<TaskPoi> taskPois) {
                    showTasks(taskPois, refresh);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(PoiNewListActivity.this, "获取门店任务列表失败", Toast.LENGTH_SHORT).show();
                    recyclerView.dismissSwipeRefresh();
                    // A failed load-more keeps the rows already shown; only a failed refresh
                    // switches to the no-data view.
                    if (!refresh) {
                        page--;
                        return;
                    }
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void refreshTasks(final boolean refresh) {
        if (refresh) {
            page = 1;
            recyclerView.resetLoadMore();
            loadTasks(refresh);

        } else {
            loadTasks(refresh);
        }
    }

    private void showTasks(List<TaskPoi> taskPois, boolean refresh) {
        if (refresh) {
            showTaskList(taskPois);
        } else {
            appendTasks(taskPois);
        }
    }

    private void showTaskList(List<TaskPoi> taskPois) {
        // An empty first page hides the list entirely and shows the no-data view.
        if(taskPois == null || taskPois.size() == 0){
            recyclerView.dismissSwipeRefresh();
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        adapter.setHeader(headerView);
        noDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Fewer than 20 rows means this is the last page. Example: 12 rows disable load-more and
        // hide the footer view.
        if (taskPois != null && taskPois.size() < 20) {
            adapter.loadMoreEnabled = false;
            recyclerView.getNoMoreView().setVisibility(View.GONE);
        }
        // Clearing before adding makes a refresh replace the list rather than extend it.
        adapter.clear();
        adapter.addAll(taskPois);
        recyclerView.dismissSwipeRefresh();
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    private void appendTasks(List<TaskPoi> taskPois) {
        // A short or null page marks the end of the list through `showNoMore`.
        if (taskPois == null || taskPois.size() < 20) {
            recyclerView.showNoMore();
        }
        adapter.addAll(taskPois);
    }

    private void bookTask(final TaskPoi taskPoi) {

        // Without a login, the login screen opens and this booking is abandoned; the user has to
        // tap again afterwards.
        if(!UserCenter.getInstance(this).isLogin()){
            UserCenter.getInstance(this).startLoginActivity(this);
            return;
        }


        showLoadingDialog();
        BookTaskApi.book(this, taskPoi.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                Toast.makeText(PoiNewListActivity.this, "预定成功", Toast.LENGTH_SHORT).show();

                // The same object is stamped with the current time, removed from its place and
                // reinserted at position 0, so the booked task is listed first.
                taskPoi.setBookingTime(TimeFormatter.getCurrentTime());
                TaskPoi item = new TaskPoi();
                item = taskPoi;
                adapter.getData().remove(taskPoi);
                adapter.getData().add(0, item);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                Toast.makeText(PoiNewListActivity.this, "预定失败，请重试!", Toast.LENGTH_SHORT).show();

            }
        });
    }



    private void setScrollToTopVisible(boolean visible) {
        scrollToTopButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);

            // The cast holds because `onCreate` installs a `LinearLayoutManager`.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisitPostion = layoutManager.findFirstVisibleItemPosition();
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // The button is updated only when scrolling stops, and shown only if the first
                // visible position is past 0.
                setScrollToTopVisible(firstVisitPostion > 0);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.clear();
    }



}
