/*
 * Shows the user's not-yet-submitted tasks in a swipe-refreshable list and keeps that list in step
 * with the UpTaskUitls upload helper. A list request builds a WaitSubmittedTaskAdapter. Tapping a
 * row or the commit-all text hands tasks to the helper, whose local broadcasts come back through
 * WaitBroadcastReceiver to refresh progress or drop finished rows. Deleting asks for confirmation,
 * sends a delete request and removes the row when the result code is zero. The count label, commit
 * button and placeholder are recomputed from the adapter after each change, and progress syncing
 * runs only while canRefresh is false.
 */
package com.sankuai.meituan.pai.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.DeletetaskBin;
import com.sankuai.meituan.pai.apimodel.NonsubmitasklistBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.WaitSubmittedTaskAdapter;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.UpTaskUitls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WaitSubmittedTaskFragment extends BaseFragment implements IWaitSubmitCommon{

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private TextView countText, commitAllText;
    /**
     * Null until the first successful list load and replaced on every later load, which is why
     * most methods check it before use.
     */
    private WaitSubmittedTaskAdapter adapter;

    private RelativeLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText, retryText;
    private RelativeLayout titleLayout;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view; its handlers
     * touch views that exist only after onCreateView.
     */
    private WaitBroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastReceiver = new WaitBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The first action reports a finished upload of one task; the second reports a progress
        // tick for the running uploads.
        intentFilter.addAction("action.type.service.wait_task");
        intentFilter.addAction("action.type.progress.wait");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waitsubmitted, container, false);
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_rl);
        countText = (TextView) view.findViewById(R.id.count_tv);
        commitAllText = (TextView) view.findViewById(R.id.all_commit_tv);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.wait_commited_sl);
        recyclerView = (RecyclerView) view.findViewById(R.id.wait_commit_recyclerview);
        refreshLayout.setColorSchemeResources(R.color.color_FF437845, R.color.color_FFE44F98, R.color.color_FF2FAC21);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // The 200 ms removal animation finishes well before removeItem's 600 ms delayed full
        // refresh rebinds the list.
        defaultItemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(defaultItemAnimator);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTaskList();
            }
        });
        commitAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-expired tasks are queued; if none remain, a toast is shown and nothing
                // is sent to the upload helper.
                ArrayList<NonSubmitDetail> datas = getValidTasks();
                if(datas.size()>0)
                    UpTaskUitls.getInstance(getActivity()).addTask(datas);
                else
                    Toast.makeText(getActivity(), "没有可提交任务", Toast.LENGTH_SHORT).show();
            }
        });
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_sub_data_rl);
        noDataImage = (ImageView) view.findViewById(R.id.no_data_iv);
        noDataText = (TextView) view.findViewById(R.id.no_data_tv);
        retryText = (TextView) view.findViewById(R.id.retry_tv);
        return view;
    }

    /**
     * An argument of 0 means the load returned nothing, and the list stays visible so a pull can
     * reload it. Any other value means the load failed: the list is hidden and the retry text
     * reloads instead. Each call replaces the retry listener, and the title bar is hidden in both
     * cases.
     */
    private void showPlaceholder(int isNoData) {
        titleLayout.setVisibility(View.GONE);
        if (isNoData == 0) {//暂无数据
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        } else {//数据加载失败
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("数据加载失败~");
            refreshLayout.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTaskList();
                }
            });
        }
    }

    private void handleTaskUpdate(Intent intent) {
        // Broadcasts whose payload is not a NonSubmitDetail are ignored.
        if(!(intent.getParcelableExtra("mNonSubmitDetail") instanceof NonSubmitDetail)) return;
        NonSubmitDetail mNonSubmitDetail = intent.getParcelableExtra("mNonSubmitDetail");
        boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
        if (mNonSubmitDetail == null) return;

        // On success the adapter first receives the latest progress map and then loses the
        // finished row. On failure the row stays and only progress is resynced.
        if (isSuccess) {
            if (adapter != null) {
                HashMap<Integer, ProgressEntity> progressMap = UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                if (adapter != null) adapter.setProgressEntities(progressMap);
                removeItem(mNonSubmitDetail);
            }
        } else {//上传错误
            syncProgress();
        }
    }

    /**
     * The row leaves the adapter's data at once. The label, button and placeholder update 600 ms
     * later on the calling thread's looper; for example, removing the last of one task shows a
     * count of 0 and the empty placeholder.
     */
    private void removeItem(NonSubmitDetail mNonSubmitDetail) {
        adapter.removeTask(mNonSubmitDetail);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCommitButton();
                adapter.notifyDataSetChanged();
                countText.setText("共 " + adapter.getItemCount() + " 个任务");
                if (adapter.getItemCount() == 0) showPlaceholder(0);
            }
        }, 600);
    }

    /**
     * Inner class so it can call this fragment's handlers directly; it is registered only for the
     * two actions added in onCreate.
     */
    public class WaitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "action.type.service.wait_task":
                    Log.e("ceshi", "完成任务ACTION_TYPE_SERVICE_WAIT");
                    handleTaskUpdate(intent);
                    break;
                case "action.type.progress.wait":
                    Log.e("ceshi", "更新任务进度ACTION_TYPE_PROGRESS_WAIT");
                    syncProgress();
                    break;
            }
        }
    }

    /**
     * Given to the adapter for delete requests. Only NonSubmitTaskDetail objects pass the check,
     * and the network delete runs only from the confirmation dialog's callback.
     */
    private ObjectItemInterface deleteConfirmListener = new ObjectItemInterface() {
        @Override
        public void onObjectItemReceived(Object object) {
            if(!(object instanceof NonSubmitTaskDetail)) return;
            final NonSubmitTaskDetail task = (NonSubmitTaskDetail) object;
            showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
                @Override
                public void onObjectItemReceived(Object object) {
                    deleteTask(task);
                }
            });
        }
    };


    private void deleteTask(final NonSubmitTaskDetail task) {
        DeletetaskBin deletetaskBin = new DeletetaskBin();
        // Deletes exactly one task, sending its id as a string; caching is disabled so the server
        // always receives the request.
        deletetaskBin.usertaskids = String.valueOf(task.userTaskId);
        deletetaskBin.type = 1;
        deletetaskBin.cacheType = CacheType.DISABLED;
        sendRequest(deletetaskBin.getRequest(), new ModelRequestHandler() {
            // Reached only through onRequestFinish below. A null response or any non-zero code
            // leaves the row in place and shows the failure toast.
            public void onDeleteFinished(MApiRequest request, PaipaiRes response) {
                if(response != null && response.code == 0){
                    removeItem(task);
                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest request, Object response) {
                onDeleteFinished(request, (PaipaiRes) response);
            }
        });
    }

    /**
     * Tapping a row queues just that task or POI with the upload helper; objects of other types
     * are ignored.
     */
    private ItemOnClickInterface itemClickListener = new ItemOnClickInterface() {
        @Override
        public void onItemClick(Object object, int pos) {
            if(object == null) return;
            if(object instanceof NonSubmitTaskDetail){
                NonSubmitTaskDetail task = (NonSubmitTaskDetail)object;
                UpTaskUitls.getInstance(getActivity()).addTask(task);
            } else if(object instanceof NonSubmitPoiDetail){
                NonSubmitPoiDetail poiTask = (NonSubmitPoiDetail) object;
                UpTaskUitls.getInstance(getActivity()).addTask(poiTask);
            }
        }
    };


    /**
     * onRequestFinish casts the response and forwards it to onTaskListLoaded; network failures go
     * to onRequestFailed instead.
     */
    private ModelRequestHandler<NonSubmitTaskListRes> listRequestHandler = new ModelRequestHandler() {
        public void onTaskListLoaded(MApiRequest<NonSubmitTaskListRes> request, NonSubmitTaskListRes response) {
            if(response != null && response.code == 0 && response.dataList != null){
                // dataList is copied into a new ArrayList because Arrays.asList alone gives a
                // fixed-size list, and removeTask needs to shrink the adapter's data.
                adapter = new WaitSubmittedTaskAdapter(getActivity(),
                            new ArrayList<>(Arrays.asList(response.dataList)),
                            itemClickListener, deleteConfirmListener);
                HashMap<Integer, ProgressEntity> progressEntityHashMap =
                        UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                // Progress entries from uploads already running are applied only when the helper's
                // map holds any.
                if(progressEntityHashMap != null && progressEntityHashMap.size() > 0)
                    adapter.setProgressEntities(progressEntityHashMap);
                recyclerView.setAdapter(adapter);
                // The header shows the count reported by the server, not the size of dataList.
                int count = response.count;
                titleLayout.setVisibility(View.VISIBLE);
                countText.setText("共 " + count + " 个任务");
                if(count == 0){
                    showPlaceholder(0);
                }else{
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
                updateCommitButton();
            }else{
                showPlaceholder(1);
            }

            // Runs on both branches so the pull spinner always stops once a response arrives.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            refreshLayout.setRefreshing(false);
            showPlaceholder(1);
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object response) {
            onTaskListLoaded(request, (NonSubmitTaskListRes) response);
        }
    };

    /**
     * Collects non-expired tasks from the current adapter; a missing adapter or list gives an
     * empty result, which makes commit-all show its toast.
     */
    private ArrayList<NonSubmitDetail> getValidTasks() {
        ArrayList<NonSubmitDetail> datas = new ArrayList<>();
        if(adapter == null || adapter.tasks == null) return datas;
        for (int i = 0; i < adapter.tasks.size(); i++) {
            if(!adapter.tasks.get(i).isExpired)
                datas.add(adapter.tasks.get(i));
        }
        return datas;
    }

    /**
     * Enables commit-all as soon as one non-null, non-expired task is found. With no adapter the
     * button keeps its current state.
     */
    private void updateCommitButton() {
        if (adapter != null) {
            boolean isValid = false;
            if (adapter.tasks != null) {
                for (int i = 0; i < adapter.tasks.size(); i++) {
                    NonSubmitTaskDetail nonSubmitTaskDetail = adapter.tasks.get(i);
                    if (nonSubmitTaskDetail != null && !nonSubmitTaskDetail.isExpired) {
                        isValid = true;
                        break;
                    }
                }
            }
            commitAllText.setEnabled(isValid);
        }
    }

    /**
     * Written by setRefreshing and read by isRefreshing and syncProgress. Because it starts true,
     * syncProgress does nothing until setRefreshing(false) is called.
     */
    public boolean canRefresh = true;
    @Override
    public void setRefreshing(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    @Override
    public boolean isRefreshing() {
        return canRefresh;
    }

    /**
     * Caching is disabled, so every pull or retry goes to the network; listRequestHandler rebuilds
     * the adapter with the result.
     */
    private void loadTaskList() {
        NonsubmitasklistBin nonsubmitasklistBin = new NonsubmitasklistBin();
        nonsubmitasklistBin.cacheType = CacheType.DISABLED;
        sendRequest(nonsubmitasklistBin.getRequest(), listRequestHandler);
    }

    @Override
    public void refreshData() {
        // Delegates to syncProgress, so it is subject to the same canRefresh check.
        syncProgress();
    }

    // Only acts while canRefresh is false: updates progress of the loaded list, or reloads it when empty.
    public void syncProgress() {
        if(!canRefresh){
            // With no adapter, or one with zero items, the list is reloaded instead, so an empty
            // screen can pick up tasks queued since then.
            if(adapter != null && adapter.getItemCount() != 0){
                HashMap<Integer, ProgressEntity> progressEntityHashMap =
                        UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                // An empty progress map leaves the rows and the commit button untouched.
                if(progressEntityHashMap != null && progressEntityHashMap.size() > 0 && adapter != null){
                    adapter.setProgressEntities(progressEntityHashMap);
                    adapter.notifyDataSetChanged();
                    updateCommitButton();
                }
            } else {
                loadTaskList();
            }
        }
    }

}
