/*
 * Shows the user's POI tasks that are not yet submitted. The user can submit one task or all
 * unexpired tasks through UpTaskUitls, or delete a task on the server after confirming. The list
 * comes from a NonsubmitpoilistBin request, whose handler builds a fresh adapter, attaches any
 * upload progress held by UpTaskUitls, and switches between the list, an empty placeholder and a
 * load-failure placeholder. Local broadcasts registered in onCreate report finished submissions,
 * which remove the item, and progress changes, which go through refreshData. When an item is
 * removed after a submission or a deletion, the list shrinks first, and the count, submit button
 * and placeholder follow 600 ms later.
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
import com.sankuai.meituan.pai.apimodel.DeletepoiBin;
import com.sankuai.meituan.pai.apimodel.NonsubmitpoilistBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.WaitSubmittedPoiAdapter;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.UpTaskUitls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//待提交 poi数据
public class WaitSubmittedPoiTaskFragment extends BaseFragment implements IWaitSubmitCommon {

    /**
     * Hidden whenever a placeholder is shown, and made visible again only by a successful list
     * load.
     */
    private RelativeLayout titleLayout;

    //任务总数
    private TextView countText;
    //全部提交
    private TextView commitAllText;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by a new instance on each successful load and null until the first one, which is
     * why several methods below check it before use.
     */
    private WaitSubmittedPoiAdapter adapter;

    private RelativeLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView retryText;

    //广播（最新的提交进度）
    private WaitBroadcastReceiver receiver;
    /**
     * Kept so that onDestroy unregisters the receiver from the same manager it was registered
     * with.
     */
    private LocalBroadcastManager broadcastManager;

    //是否可以更新
    public boolean updateEnabled = true;

    @Nullable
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
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A 200 ms removal animation is shorter than the 600 ms delay in removeItem, so it ends
        // before notifyDataSetChanged redraws the list.
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from the server, unlike refreshData, which
                // depends on updateEnabled.
                loadPoiList();
            }
        });

        commitAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expired tasks are left out. If none are left, a toast is shown and nothing is
                // queued.
                ArrayList<NonSubmitDetail> unexpiredDetails = getUnexpiredDetails();
                if (unexpiredDetails.size() > 0) {
                    UpTaskUitls upTaskUitls = UpTaskUitls.getInstance(getActivity());
                    upTaskUitls.addTask(unexpiredDetails);
                }else {
                    Toast.makeText(getActivity(), "没有可提交任务", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_sub_data_rl);
        noDataImage = (ImageView) view.findViewById(R.id.no_data_iv);
        noDataText = (TextView) view.findViewById(R.id.no_data_tv);
        retryText = (TextView) view.findViewById(R.id.retry_tv);
        return view;
    }


    private ModelRequestHandler<NonSubmitPoiListRes> listHandler = new ModelRequestHandler<NonSubmitPoiListRes>() {
        public void handleListResult(MApiRequest<NonSubmitPoiListRes> request, NonSubmitPoiListRes res) {
            if (res != null && res.code == 0 && res.dataList != null) {
                // Arrays.asList alone gives a fixed-size view of the response array, so it is
                // copied into an ArrayList that can have items removed.
                adapter = new WaitSubmittedPoiAdapter(getActivity(), new ArrayList<>(Arrays.asList(res.dataList)
                ), addTaskCallback, deleteCallback);
                //添加上传进度信息
                UpTaskUitls upTaskUitls = UpTaskUitls.getInstance(getActivity());
                HashMap<Integer, ProgressEntity> mProgressMap = upTaskUitls.getmProgressMap();
                // Progress tracked by UpTaskUitls is copied onto each newly built adapter, but
                // only when the map is non-null and non-empty.
                if (mProgressMap != null && mProgressMap.size() > 0) {
                    adapter.setProgressMap(mProgressMap);
                }
                recyclerView.setAdapter(adapter);

                //任务数量
                int count = res.count;
                titleLayout.setVisibility(View.VISIBLE);
                countText.setText("共 " + count + " 个任务");
                if (count == 0) {
                    //无任务
                    showPlaceholder(0);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
                // Runs after the new adapter is set, so the button reflects the freshly loaded
                // list.
                updateCommitButton();
            } else {//加载失败
                showPlaceholder(1);
            }
            // Stops the spinner on both success and a failed response body, and onRequestFailed
            // does the same.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestFinish(MApiRequest<NonSubmitPoiListRes> request, NonSubmitPoiListRes modelData) {
            handleListResult(request, modelData);
        }

        @Override
        public void onRequestFailed(MApiRequest<NonSubmitPoiListRes> request, SimpleMsg simpleMsg) {
            refreshLayout.setRefreshing(false);
            showPlaceholder(1);
        }
    };
    /**
     * Only NonSubmitPoiDetail items are handled, and the delete request is sent only after the
     * user confirms the dialog.
     */
    private ObjectItemInterface deleteCallback = new ObjectItemInterface() {
        @Override
        public void onObjectItemReceived(Object obj) {
            if (obj instanceof NonSubmitPoiDetail) {
                final NonSubmitPoiDetail detail = (NonSubmitPoiDetail) obj;
                showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object obj) {
                        //删除任务

                        deletePoi(detail);
                    }
                });
            }
        }
    };

    /**
     * Queues one task for upload. The click type is not used and a null item is ignored.
     */
    private ItemOnClickInterface addTaskCallback = new ItemOnClickInterface() {
        @Override
        public void onItemClick(Object object, int type) {
            if (object != null) {
                NonSubmitPoiDetail detail = (NonSubmitPoiDetail) object;
                //添加任务
                UpTaskUitls upTaskUitls = UpTaskUitls.getInstance(getActivity());
                upTaskUitls.addTask(detail);
            }
        }
    };

    /**
     * Type 0 means an empty list and keeps refreshLayout visible so the user can still pull to
     * reload. Any other value means a load failure: it hides the list and shows a retry text that
     * calls loadPoiList.
     */
    private void showPlaceholder(int type) {
        titleLayout.setVisibility(View.GONE);
        if (type == 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("数据加载失败~");
            refreshLayout.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so repeated failures do not stack
            // handlers.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPoiList();
                }
            });
        }
    }

    private void handleSubmitResult(Intent intent) {
        // instanceof is also false for a missing extra, so intents without a NonSubmitPoiDetail
        // are dropped here.
        if (!(intent.getParcelableExtra("mNonSubmitDetail") instanceof NonSubmitPoiDetail)) {
            return;
        }
        NonSubmitPoiDetail detail = intent.getParcelableExtra("mNonSubmitDetail");
        // A missing flag counts as a failure.
        boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
        if (detail == null) {
            return;
        }
        // On success with a loaded adapter, progress is refreshed and the finished item is
        // removed. On failure, the view goes through refreshData instead.
        if (isSuccess) {
            if (adapter != null) {
                //更新进度
                UpTaskUitls upTaskUitls = UpTaskUitls.getInstance(getActivity());
                HashMap<Integer, ProgressEntity> mProgressMap = upTaskUitls.getmProgressMap();
                if (adapter != null) {
                    adapter.setProgressMap(mProgressMap);
                }
                //删除Item并延迟刷新
                removeItem(detail);
            }
        } else {
            refreshData();
        }
    }

    private void deletePoi(final NonSubmitPoiDetail detail) {
        DeletepoiBin bin = new DeletepoiBin();
        // The server gets the raw POI id as a string. Caching is disabled so the delete is not
        // answered from a cache.
        bin.rawids = String.valueOf(detail.rawPoiId);
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            public void handleDeleteResult(MApiRequest<PaipaiRes> request, PaipaiRes data) {
                // Code 0 means the task was deleted. Any other code, a null body or a network
                // failure keeps the item and shows a failure toast.
                if (data != null && data.code == 0) {
                    removeItem(detail);
                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFinish(MApiRequest<PaipaiRes> request, PaipaiRes modelData) {
                handleDeleteResult(request, modelData);
            }

            @Override
            public void onRequestFailed(MApiRequest<PaipaiRes> request, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void removeItem(NonSubmitPoiDetail detail) {
        // The item leaves the adapter at once, while the count, button and placeholder wait 600
        // ms.
        adapter.removeItem(detail);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCommitButton();
                adapter.notifyDataSetChanged();
                // The count now follows the adapter, so 5 tasks minus one removal shows 4.
                countText.setText("共 " + adapter.getItemCount() + " 个任务");
                if (adapter.getItemCount() == 0) {
                    showPlaceholder(0);
                }
            }
        }, 600);
    }

    /**
     * Returns an empty list when no adapter or list has been loaded, which makes the submit-all
     * click show its toast.
     */
    private ArrayList<NonSubmitDetail> getUnexpiredDetails() {
        ArrayList arr = new ArrayList<>();
        if (adapter != null && adapter.poiList != null) {
            for (int i = 0; i < adapter.poiList.size(); i++) {
                NonSubmitPoiDetail detail = adapter.poiList.get(i);
                if (!detail.isExpired) {
                    arr.add(adapter.poiList.get(i));
                }
            }
        }
        return arr;
    }

    //设置全部提交可用性
    private void updateCommitButton() {
        // Leaves the button unchanged while nothing is loaded. Otherwise it enables the button
        // only if at least one non-null item is unexpired, so a list of only expired tasks
        // disables it.
        if (adapter != null) {
            boolean canSubmit = false;
            if (adapter.poiList != null) {
                for (int i = 0; i < adapter.poiList.size(); i++) {
                    NonSubmitPoiDetail detail = adapter.poiList.get(i);
                    if (detail != null && !detail.isExpired) {
                        canSubmit = true;
                        break;
                    }
                }
            }
            commitAllText.setEnabled(canSubmit);
        }
    }

    private void loadPoiList() {
        NonsubmitpoilistBin request = new NonsubmitpoilistBin();
        request.cacheType = CacheType.DISABLED;
        // Caching is disabled so each load reflects the server's current list, and the response
        // goes to listHandler.
        sendRequest(request.getRequest(), listHandler);
    }

    /**
     * Behaves exactly like refreshData.
     */
    public void refresh() {
        refreshData();
    }

    @Override
    public void setRefreshing(boolean enabled) {
        // Only stores the flag that refreshData consults, and no view is changed.
        this.updateEnabled = enabled;
    }

    @Override
    public boolean isRefreshing() {
        // Returns that same flag.
        return updateEnabled;
    }

    public void refreshData() {
        // Nothing happens while updateEnabled is true. When it is false, a non-empty list gets its
        // progress and submit button refreshed in place, and a missing or empty list is reloaded
        // from the server.
        if (!updateEnabled) {
            //不刷新
            if (adapter!=null&&adapter.getItemCount()!=0){
                //更新下进度
                UpTaskUitls upTaskUitls = UpTaskUitls.getInstance(getActivity());
                HashMap<Integer, ProgressEntity> mProgressMap = upTaskUitls.getmProgressMap();
                // Redraws only when the progress map has entries, so an empty map leaves the list
                // as it is.
                if (mProgressMap != null && mProgressMap.size()>0 && adapter != null) {
                    adapter.setProgressMap(mProgressMap);
                    adapter.notifyDataSetChanged();
                    updateCommitButton();
                }
            }else {
                loadPoiList();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the receiver lives as long as the fragment
        // rather than its view.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        receiver = new WaitBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // One action reports a finished submission and the other a progress change.
        filter.addAction("action.type.service.wait_poi");
        filter.addAction("action.type.progress.wait");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Routes the two registered actions, and any other action is ignored.
     */
    public class WaitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.type.service.wait_poi":
                    Log.e("ceshi", "完成任务ACTION_TYPE_SERVICE_WAIT");
                    handleSubmitResult(intent);
                    break;
                case "action.type.progress.wait":
                    Log.e("ceshi", "更新任务进度ACTION_TYPE_PROGRESS_WAIT");
                    refreshData();
                    break;
            }
        }
    }
}
