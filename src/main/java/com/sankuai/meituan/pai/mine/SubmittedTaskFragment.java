/*
 * Shows the submitted tasks as a paged list grouped by month. loadTasks requests the current page
 * and records it as latestRequest. taskHandler drops any other response, converts the task array
 * into models, and either replaces the list for page 1 or merges later pages onto it. Scrolling to
 * the last item loads the next page, while pull-to-refresh and a pending login reload page 1, and
 * the retry text reloads the current page. The public visible flag, written by the parent, gates
 * loadIfEmpty.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.SubmitlistBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.custommodel.SubmittedTaskModel;
import com.sankuai.meituan.pai.mine.adapter.FirstRecyclerAdapter;
import com.sankuai.meituan.pai.model.SubmitRes;
import com.sankuai.meituan.pai.model.SubmittedTask;
import com.sankuai.meituan.pai.model.SubmittedTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class SubmittedTaskFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private FirstRecyclerAdapter adapter;

    private RelativeLayout noDataPanel;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView retryText;

    /**
     * 1-based page number of the next request; reset to 1 for a full reload and increased by
     * scrolling.
     */
    private int page = 1;
    private int pageSize = 15;
    private ArrayList<SubmittedTaskModel> taskList = new ArrayList<>();

    /**
     * Guards the scroll loader: cleared before each next-page request and set again by the
     * response, so scroll events can't send duplicate requests.
     */
    private boolean hasNextPage = true;

    /**
     * Loads through loadIfEmpty happen only while this is false; MineFragment writes its own
     * hidden value here.
     */
    public boolean visible = true;
    /**
     * Set by a login event and consumed by onResume, which reloads page 1.
     */
    private boolean needRefresh = false;
    /**
     * The most recently sent request. Responses to any earlier request are ignored.
     */
    private MApiRequest latestRequest;

    /**
     * Appends b to a, folding b's first month group into a's last when their month strings are
     * equal and non-empty. Example: a = [X, Y] and b = [Y, Z] gives [X, Y, Z], with b's Y items
     * added after a's. Both lists are modified in place. A null or empty a returns b itself, and a
     * null or empty b returns a unchanged.
     */
    private ArrayList<SubmittedTaskModel> mergeTaskLists(ArrayList<SubmittedTaskModel> a, ArrayList<SubmittedTaskModel> b) {
        if (a == null || a.size() == 0)
            return b;
        if (b != null && b.size() > 0) {
            String aLast = a.get(a.size() - 1).month;
            String bFirst = b.get(0).month;
            if (!TextUtils.isEmpty(aLast) && aLast.equals(bFirst)) {
                a.get(a.size() - 1).submittedTaskList.addAll(b.get(0).submittedTaskList);
                b.remove(0);
                a.addAll(b);
            } else {
                a.addAll(b);
            }
        }
        return a;
    }

    private ModelRequestHandler<SubmitRes> taskHandler = new ModelRequestHandler<SubmitRes>() {
        @Override
        public void onRequestFinish(MApiRequest<SubmitRes> mApiRequest, SubmitRes res) {
            onRequestSuccess(mApiRequest, res);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // Stale failures are ignored so they can't overwrite the state of a newer request.
            if (mApiRequest != latestRequest) {
                return;
            }
            refreshLayout.setRefreshing(false);
            // Reset to true so that scrolling to the end can try again after a failed page load.
            hasNextPage = true;
            // Hides the list and shows the retry text.
            showState(1);
        }

        public void onRequestSuccess(MApiRequest<SubmitRes> mApiRequest, SubmitRes res) {
            if (mApiRequest != latestRequest) {
                return;
            }
            // A null response or body stops paging and leaves the current list as it is.
            if (res != null && res.data != null) {
                hasNextPage = res.data.hasNext;
                ArrayList<SubmittedTaskModel> newList = convertTasks(res.data.submittedTask);
                // Page 1 replaces everything, as after a pull-to-refresh or a login reload. Later
                // pages are merged so a month split across pages stays one group.
                if (page == 1) {
                    adapter.setData(newList);
                    taskList = newList;
                } else {
                    taskList = mergeTaskLists(taskList, newList);
                    adapter.setData(taskList);
                }
            } else {
                hasNextPage = false;
            }
            // The spinner is stopped for every accepted response; an empty resulting list shows
            // the no-data text over the visible refresh layout.
            refreshLayout.setRefreshing(false);
            if (taskList == null || taskList.size() <= 0) {
                showState(0);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                noDataPanel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Copies each month entry into a model with the same counts and an ArrayList of its items,
     * keeping their order; a null or empty item array gives an empty list.
     */
    private ArrayList<SubmittedTaskModel> convertTasks(SubmittedTask[] tasks) {
        ArrayList<SubmittedTaskModel> processedTaskList = new ArrayList<>();
        for (int i = 0; i < tasks.length; i++) {
            ArrayList<SubmittedTaskItem> submittedTaskItemList = new ArrayList<>();
            SubmittedTask submitted = tasks[i];
            if (submitted.submittedTaskList != null && submitted.submittedTaskList.length > 0) {
                for (int j = 0; j < submitted.submittedTaskList.length; j++) {
                    submittedTaskItemList.add(submitted.submittedTaskList[j]);
                }
            }

            SubmittedTaskModel submittedTaskModel = new SubmittedTaskModel();
            submittedTaskModel.month = submitted.month;
            submittedTaskModel.passCount = submitted.passCount;
            submittedTaskModel.partialPassCount = submitted.partialPassCount;
            submittedTaskModel.pendingCount = submitted.pendingCount;
            submittedTaskModel.unpassCount = submitted.unpassCount;
            submittedTaskModel.submittedTaskList = submittedTaskItemList;
            processedTaskList.add(submittedTaskModel);
        }
        return processedTaskList;
    }

    /**
     * 0 means no data: the list area and the no-data panel are both visible, with no retry. Any
     * other flag means failure: the list is hidden and retry is shown, which reloads with the
     * current page value. The retry listener is set again on each failure.
     */
    private void showState(int flag) {
        if (flag == 0) {    // no data
            refreshLayout.setVisibility(View.VISIBLE);
            noDataPanel.setVisibility(View.VISIBLE);
            noDataText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        } else {  // load fail
            noDataPanel.setVisibility(View.VISIBLE);
            noDataText.setText("数据加载失败~");
            refreshLayout.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTasks();
                }
            });
        }
    }

    private void loadTasks() {
        SubmitlistBin submitlistBin = new SubmitlistBin();
        submitlistBin.page = page;
        submitlistBin.size = pageSize;
        submitlistBin.cacheType = CacheType.DISABLED;
        // Stored before sending so the handler's identity check accepts only this request;
        // responses to earlier ones are dropped from now on.
        latestRequest = submitlistBin.getRequest();
        sendRequest(latestRequest, taskHandler);
    }

    /**
     * Loads only when visible is false and the adapter holds no items. Needs onCreateView to have
     * run, because adapter is created there.
     */
    public void loadIfEmpty() {
        if (!visible) {
            if (adapter.getSubmittedTasks() == null || adapter.getSubmittedTasks().size() == 0) {
                loadTasks();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_submitted, container, false);

        noDataPanel = contentView.findViewById(R.id.no_sub_data_rl);
        noDataImage = contentView.findViewById(R.id.no_data_iv);
        noDataText = contentView.findViewById(R.id.no_data_tv);
        retryText = contentView.findViewById(R.id.retry_tv);
        refreshLayout = contentView.findViewById(R.id.commited_sl);
        recyclerView = contentView.findViewById(R.id.commited_recyclerview);

        refreshLayout.setColorSchemeResources(R.color.color_FF437845, R.color.color_FFE44F98, R.color.color_FF2FAC21);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FirstRecyclerAdapter(getContext(), new OnJumpItemDetailListener() {
            @Override
            public void onJumpItemDetail(String schema) {
                openSchema(schema);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 so the response replaces the list instead of merging into it.
                page = 1;
                loadTasks();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last item is on screen: with 15 items and last visible position
                // 14, 14 + 1 equals the count, so page 2 is requested.
                if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    // While a pull-to-refresh is running, no next page is requested.
                    if (refreshLayout.isRefreshing()) {
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {
                        if (hasNextPage) {
                            // Cleared before sending so further scroll events wait for this
                            // response.
                            hasNextPage = false;
                            page++;
                            loadTasks();
                        }
                    }
                }
            }
        });

        subscribeLogin(new Action1<UserCenter.LoginEvent>() {

            public void onLoginEvent(UserCenter.LoginEvent loginEvent) {
                // Only marks the list stale; the reload waits until onResume.
                needRefresh = true;
            }

            @Override
            public void call(UserCenter.LoginEvent loginEvent) {
                onLoginEvent(loginEvent);
            }
        });
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the tab is shown, a page view is logged with this fragment's page key.
            String pageName = AppUtil.generatePageInfoKey(this);
            Map<String, Object> labData = new HashMap<String, Object>();
            Statistics.getChannel("dianping_nova").writePageView(pageName, "c_p92bcu0s", labData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a login event, reloads from page 1 and clears the flag.
        if (needRefresh) {
            page = 1;
            loadTasks();
            needRefresh = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds this fragment's page key to the statistics channel and page name used by its
        // events.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_p92bcu0s");
    }
}
