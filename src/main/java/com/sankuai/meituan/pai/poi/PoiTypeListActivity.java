/*
 * Lists task groups near the device: a horizontal strip of featured "stick" groups above a
 * vertical list, whose header shows the total task count. `loadTaskGroups` runs once at creation
 * behind a loading dialog and again on each pull-to-refresh. `showTaskGroups` splits a successful
 * result between the strip's adapter and the list's adapter, and switches to the empty view when
 * neither has content. Tapping a stick opens its `taskUrl` through `openKnbPage`, or, when it has
 * no URL, `PoiNewListActivity` filtered by its group id.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.TaskGroupData;
import com.sankuai.meituan.pai.network.api.model.TaskGroups;
import com.sankuai.meituan.pai.poi.adapter.StickAdapter;
import com.sankuai.meituan.pai.poi.api.TaskGroupApi;

import java.util.ArrayList;

public class PoiTypeListActivity extends BaseActivity {

    HorizontalListView stickListView;

    RefreshRecyclerView recyclerView;
    StickAdapter stickAdapter;
    private TaskGroupAdapter typeAdapter;

    private TextView emptyView;

    private TextView taskCountView;

    /**
     * Last stick list received; item clicks index into it, so positions match what the strip's
     * adapter shows. It may be null.
     */
    private ArrayList<TaskGroupData> sticks;

    private TextView titleView;

    private RelativeLayout back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_type);
        getToolbar().setVisibility(View.GONE);

        stickListView = (HorizontalListView) findViewById(R.id.horizontal_lv);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.type_recycler_view);
        emptyView = (TextView) findViewById(R.id.no_data_tv);
        titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText("任务");
        back = (RelativeLayout)findViewById(R.id.back);

        recyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        typeAdapter = new TaskGroupAdapter(this);


        // The header is inflated without a parent and then attached to the adapter, which places
        // it above the group rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_type_list_head,null);
        taskCountView = (TextView)headerView.findViewById(R.id.task_count);
        typeAdapter.setHeader(headerView);
        recyclerView.setAdapter(typeAdapter);
        // The whole group list arrives in one response, so load-more and its footer are turned
        // off.
        typeAdapter.loadMoreEnabled = false;
        recyclerView.getNoMoreView().setVisibility(View.GONE);

        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                loadTaskGroups();
            }
        });

        stickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Checks for a null list and for positions beyond its size before reading the
                // item.
                if(null != sticks && sticks.size() > position){
                    TaskGroupData stickEntity = sticks.get(position);
                    openStick(stickEntity);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The dialog covers only this first load; later refreshes show the swipe spinner, and
        // every path of `loadTaskGroups` hides the dialog.
        showLoadingDialog();
        loadTaskGroups();

    }

    private void loadTaskGroups(){
        Location location = RealTimeLocation.getInstance(this).getLocation();
        if (location == null) {
            Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
            recyclerView.dismissSwipeRefresh();
            hideLoadingDialog();
        } else {
            // Coordinates are sent in micro-degrees.
            int lng = (int) (location.getLongitude() * 1e6);
            int lat = (int) (location.getLatitude() * 1e6);
            TaskGroupApi.load(this,lng,lat, new ResultCallback<TaskGroups>() {
                @Override
                public void onSuccess(TaskGroups taskGroups) {
                    recyclerView.dismissSwipeRefresh();
                    hideLoadingDialog();
                    // A null body is shown as "no data": both lists are hidden and the empty view
                    // keeps its current text.
                    if(taskGroups == null){
                        stickListView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        // `totalCnt` comes from the response and is shown in the list header,
                        // independent of how many groups are listed.
                        taskCountView.setText(String.valueOf(taskGroups.totalCnt));
                        showTaskGroups(taskGroups.stickList,taskGroups.list);
                    }

                }

                @Override
                public void onFailure() {
                    hideLoadingDialog();
                    stickListView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.dismissSwipeRefresh();
                    // A failure overwrites the empty view's text, so the same view serves both the
                    // no-network and no-tasks cases.
                    emptyView.setText("网络不好，请重试！！");
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showTaskGroups(ArrayList<TaskGroupData> sticks,ArrayList<TaskGroupData> taskGroups){
        // Stored before any view is updated, so later clicks read the same list the new adapter is
        // built from.
        this.sticks = sticks;
        if(this.sticks != null && this.sticks.size() > 0){
            stickListView.setVisibility(View.VISIBLE);
        }else{
            stickListView.setVisibility(View.GONE);
        }

       // A new strip adapter is built even for a null or empty list, so old sticks never stay on
       // screen.
       stickAdapter  = new StickAdapter(this, this.sticks);
        stickListView.setAdapter(stickAdapter);

        if(taskGroups != null && taskGroups.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.GONE);
        }
        typeAdapter.clear();
        typeAdapter.addAll(taskGroups);

        // `isShown` is false for both views once each has been set to `GONE` above, so this fires
        // only when both lists are empty.
        if(!stickListView.isShown() && !recyclerView.isShown()){
            emptyView.setText("你的附近没有任务");
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void openStick(TaskGroupData item){
        // A null or empty `taskUrl` opens the native task list, with the group id passed as a
        // string under "groupId".
        if (TextUtils.isEmpty(item.taskUrl)) {
            Intent intent = new Intent(this, PoiNewListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("groupId", String.valueOf(item.groupId));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            openKnbPage(item.taskUrl);
        }
    }


}
