/*
 * Shows the user's not-yet-submitted street snap tasks in a pull-to-refresh list, and lets them
 * edit, delete, submit one task or submit all of them. The list comes from a network request whose
 * handler fills the adapter. A worker thread then asks the local database which rows can be
 * submitted and sends a position-to-flag map back through the main-thread handler, tagged with a
 * generation number so only the newest result is applied. Deletions, finished uploads and an edit
 * screen returning 300 all go through removeItem. Local broadcasts report finished uploads and
 * progress, and the userVisible flag set by setRefreshing decides whether progress refreshes run.
 */
package com.sankuai.meituan.pai.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sankuai.meituan.pai.apimodel.NonsubmitstreetsnaplistBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.camera.picedit.SweetPicEditActivity;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.WaitSubmittedStreetAdapter;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.UpTaskUitls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 待提交-街拍任务列表
 */
public class WaitSubmittedStreetTaskFragment extends BaseFragment implements IWaitSubmitCommon{
    /**
     * Registered in onCreate and unregistered in onDestroy with this same receiver instance, so it
     * listens for the fragment's whole lifetime, not only while its view exists.
     */
    private LocalBroadcastManager broadcastManager;
    private WaitBroadcastReceiver receiver;
    /**
     * Counts commit checks started by checkCommitStatus. For example, if one check gets generation
     * 1 and a later call gets 2, the map from check 1 arrives with arg1 1, which no longer equals
     * 2, so handleMessage drops it.
     */
    private int commitCheckGeneration;
    private RelativeLayout titleLayout;
    private TextView countText;
    private TextView allCommitText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WaitSubmittedStreetAdapter adapter;
    /**
     * Task whose edit screen was opened last; onActivityResult removes it when that screen returns
     * 300. It stays set afterwards and is overwritten by the next edit click.
     */
    private NonSubmitStreetSnapDetail pendingDetail = null;
    /**
     * Written by setRefreshing and returned by isRefreshing; being public, other code can also
     * change it directly.
     */
    public boolean userVisible = true;
    private View noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView retryText;

    /**
     * Created on the main thread, so the commit checks done on worker threads reach the adapter
     * here. Message 101 carries a map from list position to the result of queryCheckIsCommit;
     * only the map of the latest check is applied.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the generation captured when the check started; an older value means a newer
            // check began on a changed list, and its positions would no longer match the rows.
            if (msg.what == 101 && msg.arg1 == commitCheckGeneration) {
                HashMap<Integer,Boolean> hashMap = (HashMap<Integer, Boolean>) msg.obj;
                adapter.setSelectionMap(hashMap);
            }
        }
    };

    //显示空数据或加载失败状态
    private void showResultState(int state) {
        // The count header is hidden in both states, so a later successful load must show it
        // again, which onRequestFinish does.
        titleLayout.setVisibility(View.GONE);
        //数据为空
        if (state == 0) {
            // An empty result keeps the refresh layout visible so the user can still pull to
            // reload, and no retry link is shown.
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        }
        //失败
        else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("数据加载失败~");
            // On failure the refresh layout is hidden, so the retry link is the only way back to
            // loadTaskList from here; its listener is replaced on every failure.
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

    private ModelRequestHandler<NonSubmitStreetSnapListRes> requestHandler = new ModelRequestHandler<NonSubmitStreetSnapListRes>() {

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // Stops the spinner whether the load came from a pull, the retry link or
            // refreshProgress.
            refreshLayout.setRefreshing(false);
            showResultState(1);
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, NonSubmitStreetSnapListRes nonSubmitStreetSnapListRes) {
            // A response counts as success only when it is non-null, its code is 0 and dataList is
            // present; anything else shows the failure state.
            if (nonSubmitStreetSnapListRes != null && nonSubmitStreetSnapListRes.code == 0 && nonSubmitStreetSnapListRes.dataList != null) {
                // Arrays.asList gives a fixed-size view, so the tasks are copied into a resizable
                // ArrayList for the adapter.
                ArrayList<NonSubmitStreetSnapDetail> nonSubmitStreetSnapDetailList = new ArrayList<>(Arrays.asList(nonSubmitStreetSnapListRes.dataList));

                // Upload progress held by UpTaskUitls is handed over only when it has entries, so
                // an empty map leaves whatever the adapter already had.
                HashMap<Integer, ProgressEntity> mProgressMap = UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                if (mProgressMap != null && mProgressMap.size() > 0) {
                    adapter.setProgressMap(mProgressMap);
                }

                // The header and the empty check use the server's count field, not the length of
                // dataList; with count 0 the list is still set before the empty state shows.
                int count = nonSubmitStreetSnapListRes.count;
                titleLayout.setVisibility(View.VISIBLE);
                countText.setText("共 " + count + " 个任务");
                adapter.setStreetList(nonSubmitStreetSnapDetailList);
                //无数据
                if (count == 0) {
                    showResultState(0);
                } else {
                    // Each load starts a new check generation, so results of any check still
                    // running for an older list are ignored.
                    checkCommitStatus(nonSubmitStreetSnapDetailList);
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
                // Enables submit-all when at least one loaded task is not expired.
                updateSubmitButton();
            } else {
                showResultState(1);
            }
            // Reached on both the success path and the bad-code or missing-data path.
            refreshLayout.setRefreshing(false);
        }
    };

    private ObjectItemInterface deleteListener = new ObjectItemInterface() {
        @Override
        public void onObjectItemReceived(Object t) {
            // Only detail objects are handled; deleteTask runs only after the user confirms the
            // dialog.
            if (t instanceof NonSubmitStreetSnapDetail) {
                final NonSubmitStreetSnapDetail snap = (NonSubmitStreetSnapDetail) t;
                showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object t) {
                        deleteTask(snap);
                    }
                });
            }
        }
    };

    private ItemOnClickInterface itemClickListener = new ItemOnClickInterface() {
        @Override
        public void onItemClick(Object t, int flag) {
            if (t != null) {
                // The cast assumes the adapter passes a NonSubmitStreetSnapDetail; t is only
                // null-checked.
                NonSubmitStreetSnapDetail detail = (NonSubmitStreetSnapDetail) t;
                //flag==-301,点击了编辑按钮
                if (flag == -301) {
                    //图片已丢失
                    if (UpTaskUitls.getInstance(getContext()).isPhotoLost(detail)) {
                        // Missing photos block opening the editor, not only submitting.
                        Toast.makeText(getContext(), "图片缺失，请确认使用拍摄任务的手机进行提交", Toast.LENGTH_SHORT).show();
                    }
                    //图片存在，可进入编辑界面
                    else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SweetPicEditActivity.class);
                        intent.putExtra("taskid", detail.taskId);
                        intent.putExtra("usertaskid", detail.userTaskId);
                        intent.putExtra("tag_comefrom", 1);
                        // Remembered so onActivityResult can remove this row when request 201
                        // returns result 300.
                        pendingDetail = detail;
                        startActivityForResult(intent, 201);
                    }
                }
                //查询数据库中该任务是否已编辑，已编辑可提交
                else {
                    // Any other flag submits this single task: the local database must report it
                    // as edited and its photos must still be on this device before it is queued
                    // with UpTaskUitls.
                    if (SweetStreetOperate.queryCheckIsCommit((long) detail.taskId)) {
                        if (UpTaskUitls.getInstance(getContext()).isPhotoLost(detail)) {
                            Toast.makeText(getContext(), "图片缺失，请确认使用拍摄任务的手机进行提交", Toast.LENGTH_SHORT).show();
                        } else {
                            UpTaskUitls.getInstance(getActivity()).addStreetTask(detail);
                        }
                    }
                    //未编辑，不可提交，提示进行编辑
                    else {
                        Toast.makeText(getContext(), "编辑之后才能提交", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_waitsubmitted,container,false);
        titleLayout = (RelativeLayout)rootView.findViewById(R.id.title_rl);
        countText = (TextView)rootView.findViewById(R.id.count_tv);
        allCommitText = (TextView)rootView.findViewById(R.id.all_commit_tv);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.wait_commited_sl);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.wait_commit_recyclerview);
        refreshLayout.setColorSchemeResources(R.color.color_FF437845,
                R.color.color_FFE44F98,
                R.color.color_FF2FAC21);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Removal animations take 200 ms; removeItem waits 600 ms before its full
        // notifyDataSetChanged, which is longer than this.
        animator.setRemoveDuration(200L);
        recyclerView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from the server, whatever userVisible is.
                loadTaskList();
            }
        });
        allCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only unexpired tasks count. isAllUncommitted must return true first; then an
                // empty list only shows a toast, and a non-empty one is queued in one
                // addStreetTask call.
                ArrayList<NonSubmitStreetSnapDetail> list = getValidTasks();
                if(isAllUncommitted(list)){
                    if(list.size()>0){
                        UpTaskUitls.getInstance(getActivity()).addStreetTask(list);
                    }else {
                        Toast.makeText(getActivity(),"没有可提交任务",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"存在未编辑任务！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //初始化显示
        noDataLayout = rootView.findViewById(R.id.no_sub_data_rl);
        noDataImage = (ImageView)rootView.findViewById(R.id.no_data_iv);
        noDataText = (TextView)rootView.findViewById(R.id.no_data_tv);
        retryText = (TextView)rootView.findViewById(R.id.retry_tv);

        // 创建一个适配器实例
        adapter = new WaitSubmittedStreetAdapter(getActivity(), new ArrayList<NonSubmitStreetSnapDetail>(),itemClickListener,deleteListener);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * 加载任务
     */
    private void loadTaskList() {
        NonsubmitstreetsnaplistBin bin = new NonsubmitstreetsnaplistBin();
        // Cache disabled so every load, including pulls and retries, goes to the server.
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), requestHandler);
    }

    /**
     * 刷新进度
     */
    public void refreshProgress() {
        // Does nothing while userVisible is true, which is the default. Only a false value from
        // setRefreshing lets progress or reload happen.
        if (!userVisible) {
            // An empty adapter means nothing is loaded yet or every row was removed, so a full
            // reload replaces the progress update.
            if (adapter == null || adapter.getItemCount() == 0) {
                loadTaskList();
            } else {
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                HashMap<Integer, ProgressEntity> mProgressMap = UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                // Progress is redrawn only when the upload map has entries; with an empty map
                // nothing changes on screen.
                if (mProgressMap != null && mProgressMap.size() > 0 && adapter != null) {
                    adapter.setProgressMap(mProgressMap);
                    adapter.notifyDataSetChanged();
                    updateSubmitButton();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need request code 201 from the edit screen. Result 300 removes the edited
        // row; 600 keeps it but re-reads commit flags for every row, since editing is what makes a
        // task submittable. Other results do nothing.
        if (requestCode == 201 && resultCode == 300) {
            removeItem(pendingDetail);
        } else if (requestCode == 201 && resultCode == 600) {
            checkCommitStatus(adapter.streetList);
        }
    }

    public class WaitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions match the two added to the filter in onCreate: a finished or failed
            // upload goes to onTaskResult, a progress tick to refreshProgress.
            switch (intent.getAction()) {
                case "action.type.service.wait_street":
                    Log.e("ceshi","完成任务ACTION_TYPE_SERVICE_WAIT");
                    onTaskResult(intent);
                    break;
                case "action.type.progress.wait":
                    Log.e("ceshi","更新任务进度ACTION_TYPE_PROGRESS_WAIT");
                    refreshProgress();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        receiver = new WaitBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.type.service.wait_street");
        filter.addAction("action.type.progress.wait");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Drops commit-check results still queued on the handler so handleMessage does not run
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 完成任务的广播处理
     * @param intent
     */
    private void onTaskResult(Intent intent) {
        // The instanceof test also rules out a missing extra, since null is never an instance.
        if (intent.getParcelableExtra("mNonSubmitDetail") instanceof NonSubmitStreetSnapDetail) {
            NonSubmitStreetSnapDetail nonSubmitDetail = intent.getParcelableExtra("mNonSubmitDetail");
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            if (nonSubmitDetail != null) {
                //从待提交中删除任务条目
                if (isSuccess) {
                    if(adapter != null){
                        // On success the map is passed even when empty or null, unlike the other
                        // call sites, which skip an empty map.
                        HashMap<Integer, ProgressEntity> mProgressMap = UpTaskUitls.getInstance(getActivity()).getmProgressMap();
                        if(adapter != null){
                            adapter.setProgressMap(mProgressMap);
                        }
                        // The row leaves the list first, then its local record is deleted on a
                        // worker thread.
                        removeItem(nonSubmitDetail);
                        deleteStreetInBackground(nonSubmitDetail.taskId);
                    }
                }
                //未提交成功，更新进度
                else {
                    // A failed upload keeps the row and only redraws progress, subject to the
                    // userVisible gate in refreshProgress.
                    refreshProgress();
                }
            }
        }
    }

    /**
     * 删除任务
     * @param snap
     */
    private void deleteTask(final NonSubmitStreetSnapDetail snap) {
        DeletetaskBin bin = new DeletetaskBin();
        // Only this task's user task id is sent, as a string; type 2 is passed to the server as
        // is.
        bin.usertaskids = String.valueOf(snap.userTaskId);
        bin.type = 2;
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, PaipaiRes paipaiRes) {
                // Only code 0 removes the row and its local record; a failed request or any other
                // code leaves both in place and shows the failure toast.
                if (paipaiRes != null && paipaiRes.code == 0) {
                    removeItem(snap);
                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                    deleteStreetInBackground(snap.taskId);
                } else {
                    Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断是否有未编辑的任务
     * @param list
     * @return
     */
    private boolean isAllUncommitted(ArrayList<NonSubmitStreetSnapDetail> list){
        // Returns true only when the list query on SweetStreetOperate returns an empty collection;
        // any entry makes it false and the caller reports unedited tasks. An empty input list
        // still runs the query.
        boolean isAllUn = true;
        ArrayList<Long> longList = new ArrayList<>();
        for(int i = 0; i < list.size();i++){
            longList.add(Long.valueOf(list.get(i).taskId));
        }
        if(SweetStreetOperate.queryCheckIsCommit(longList).size()>0){
            isAllUn = false;
        }
        return isAllUn;
    }

    /**
     * 从数据库删除任务
     * @param taskId
     */
    private void deleteStreetInBackground(final long taskId) {
        // Runs on a new thread for each call and reports no result back; the row is already gone
        // from the list before this starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SweetStreetOperate.deletelistStreet(taskId);
            }
        }).start();
    }

    /**
     * 从列表中删除任务
     * @param detail
     */
    private void removeItem(NonSubmitStreetSnapDetail detail){
        // The row is removed before the commit check so the new check's positions match the
        // shortened list. For example, removing row 0 of three makes the old row 1 key 0.
        adapter.removeItem(detail);
        checkCommitStatus(adapter.streetList);
        // The rest waits 600 ms on the calling thread's looper; the count shown comes from the
        // adapter's remaining rows, not from the server count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSubmitButton();
                adapter.notifyDataSetChanged();
                countText.setText("共 " + adapter.getItemCount() + " 个任务");
                if (adapter.getItemCount() == 0) {
                    showResultState(0);
                }
            }
        }, 600L);
    }

    /**
     * 检查是否存在提交任务
     * @param snapList
     */
    private void checkCommitStatus(final ArrayList<NonSubmitStreetSnapDetail> snapList) {
        // The worker reads a copy, so the adapter's list can change during the queries without
        // shifting or breaking the loop.
        final ArrayList<NonSubmitStreetSnapDetail> snapshot = new ArrayList<>(snapList);
        // Incremented and captured on the calling thread before the worker starts; handleMessage
        // compares it with the current value.
        final int generation = ++commitCheckGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keys are positions in snapList as it was when this method was called, not task ids. For
                // example, {0=true, 1=false} marks only the first row.
                HashMap<Integer,Boolean> indexToCommitMap = new HashMap<>();
                for (int i = 0; i < snapshot.size(); i++) {
                    //查询是否存在需要提交的任务
                    boolean isNeedCommit = SweetStreetOperate.queryCheckIsCommit((long) snapshot.get(i).taskId);
                    indexToCommitMap.put(i, isNeedCommit);
                }
                // obtainMessage binds the message to handler, so handleMessage runs on the
                // handler's thread, not on this worker.
                Message message = handler.obtainMessage();
                message.what = 101;
                message.arg1 = generation;
                message.obj = indexToCommitMap;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取未过期的任务
     * @return
     */
    private ArrayList<NonSubmitStreetSnapDetail> getValidTasks(){
        // Keeps only unexpired tasks; returns an empty list when the adapter or its list is
        // missing.
        ArrayList<NonSubmitStreetSnapDetail> result = new ArrayList<>();
        if(adapter != null && adapter.streetList != null){
            for(int i =0; i <adapter.streetList.size(); i++ ){
                if(!adapter.streetList.get(i).isExpired){
                    result.add(adapter.streetList.get(i));
                }
            }
        }
        return result;
    }

    /**
     * 更新全部提交的按钮状态
     */
    private void updateSubmitButton(){
        if(adapter != null){
            // The button is enabled if any non-null task is unexpired; an empty or missing list
            // disables it, and nothing happens before the adapter exists.
            boolean isValidTasks = false;
            if(adapter.streetList != null){
                for(int i =0;i <adapter.streetList.size();i++){
                    NonSubmitStreetSnapDetail detail = adapter.streetList.get(i);
                    if(detail != null && !detail.isExpired){
                        isValidTasks = true;
                        break;
                    }
                }
            }
            allCommitText.setEnabled(isValidTasks);
        }
    }

    @Override
    public void refreshData() {
        // Goes through the same userVisible gate as broadcast progress updates.
        refreshProgress();
    }

    @Override
    public void setRefreshing(boolean isVisibleToUser) {
        // Only stores the flag; nothing is refreshed here, so a change shows only when
        // refreshProgress runs afterwards.
        userVisible = isVisibleToUser;
    }

    @Override
    public boolean isRefreshing() {
        return userVisible;
    }
}
