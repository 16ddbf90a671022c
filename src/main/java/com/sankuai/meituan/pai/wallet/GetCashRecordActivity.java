/*
 * Shows the user's withdrawal history as date groups, loaded page by page from the bill-history
 * API. loadRecords requests the current page: page 1 replaces the shown groups, and later pages
 * are merged into records, joining a date group that was split across the page boundary.
 * Pull-to-refresh resets page to 1, and scrolling to the last row increments page while hasMore
 * allows. hasMore is cleared before each load-more and set again by the response or the failure
 * callback, which keeps repeated scroll events from starting several requests. showState switches
 * between the list, an empty message and a retry prompt.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BillhistoryBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.custommodel.PayDetailMapModel;
import com.sankuai.meituan.pai.model.PayDetail;
import com.sankuai.meituan.pai.model.PayDetailMap;
import com.sankuai.meituan.pai.model.PayDetailRes;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;

public class GetCashRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FirstGetCashAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RelativeLayout backLayout;
    private RelativeLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView retryText;

    /**
     * Pages start at 1. loadRecords treats page 1 as a full reload and any higher page as an
     * append.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * After the first page this is the same list the adapter holds, so mergeRecords changes the
     * adapter data in place before setGroups is called again.
     */
    private ArrayList<PayDetailMapModel> records = new ArrayList<>();
    /**
     * Gate for load-more: true lets the next scroll to the bottom request another page.
     */
    private boolean hasMore = true;

    public boolean enabled = true;

    /**
     * Appends a new page of groups to the existing ones and returns the combined list, changing
     * oldData and newData in place. When the last old group and the first new group share a
     * non-empty date, their entries are joined: old [A(2), B(3)] with new [B(1), C(4)] gives
     * [A(2), B(4), C(4)]. A null or empty oldData returns newData itself, and a null or empty
     * newData returns oldData unchanged.
     */
    private ArrayList<PayDetailMapModel> mergeRecords(ArrayList<PayDetailMapModel> oldData, ArrayList<PayDetailMapModel> newData) {
        if (oldData == null || oldData.size() == 0) {
            return newData;
        } else {
            if (newData != null && newData.size() > 0) {
                String oldLastGroupDate = oldData.get(oldData.size() - 1).date;
                String newFirstGroupDate = newData.get(0).date;
                if (!TextUtils.isEmpty(oldLastGroupDate) && oldLastGroupDate.equals(newFirstGroupDate)) {
                    oldData.get(oldData.size() - 1).payDetails.addAll(newData.get(0).payDetails);
                    newData.remove(0);
                    oldData.addAll(newData);
                } else {
                    oldData.addAll(newData);
                }
            }
        }
        return oldData;
    }

    /**
     * Turns the response array into one group model per date, keeping order. A group with no
     * payDetails still appears, with an empty list.
     */
    private ArrayList<PayDetailMapModel> toRecordModels(PayDetailMap[] map) {
        ArrayList<PayDetailMapModel> groupModels = new ArrayList<>();
        for (int i = 0; i < map.length; i++) {
            ArrayList<PayDetail> subModels = new ArrayList<>();
            PayDetailMap detail = map[i];
            if (detail.payDetails != null && detail.payDetails.length > 0) {
                for (int j = 0; j < detail.payDetails.length; j++) {
                    subModels.add(detail.payDetails[j]);
                }
            }

            PayDetailMapModel model = new PayDetailMapModel();
            model.date = detail.date;
            model.payDetails = subModels;
            groupModels.add(model);
        }
        return groupModels;
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_rt);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_sub_data_rl);
        noDataImage = (ImageView) findViewById(R.id.no_data_iv);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        retryText = (TextView) findViewById(R.id.retry_tv);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.get_cash_sl);
        recyclerView = (RecyclerView) findViewById(R.id.get_cash_recyclerview);
        refreshLayout.setColorSchemeResources(R.color.color_FF437845, R.color.color_FFE44F98, R.color.color_FF2FAC21);
        layoutManager = new LinearLayoutManager(GetCashRecordActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FirstGetCashAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新最新的数据
                page = 1;
                loadRecords();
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
                // The bottom is reached when the last visible position is the final row. For
                // example, position 14 in a 15-row adapter gives 14 + 1 == 15.
                if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    if (refreshLayout.isRefreshing()) {
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {
                        // 滑动到了底部
                        // 加载更多
                        if (hasMore) {
                            // Cleared before the request, so further scroll events at the bottom
                            // do not start another page while this one loads. The response or
                            // failure callback sets it again.
                            hasMore = false;
                            // page自增
                            page++;
                            // If this load fails, page stays incremented, so the retry link
                            // requests the same page again.
                            loadRecords();
                        }
                    }
                }
            }
        });
        // The first page is requested as soon as the views are set up.
        loadRecords();

        //标题部分
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * State 0 keeps the list area visible and shows the no-data message over it. Any other value
     * hides the list and shows a retry link.
     */
    private void showState(int state) {
        if (state == 0) {     // 没有数据
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        } else {              // 请求失败
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("数据加载失败~");
            refreshLayout.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            // The listener is set again on each failure. The retry calls loadRecords with page
            // unchanged.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击重试
                    loadRecords();
                }
            });
        }
    }

    private void loadRecords() {
        BillhistoryBin bin = new BillhistoryBin();
        // Caching is disabled so each page reflects the server's current history.
        bin.cacheType = CacheType.DISABLED;
        bin.page = page;
        bin.size = pageSize;
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), new ModelRequestHandler<PayDetailRes>() {
            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                refreshLayout.setRefreshing(false);
                // Restoring hasMore lets a later scroll to the bottom try loading again.
                hasMore = true;
                showState(1);
            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, PayDetailRes payDetailRes) {
                // A null response or any non-zero code is handled like a failed request.
                if (payDetailRes == null || payDetailRes.code != 0) {
                    refreshLayout.setRefreshing(false);
                    hasMore = true;
                    showState(1);
                    return;
                }

                if (payDetailRes != null && payDetailRes.data != null) {
                    // The server's hasnext flag decides whether the next scroll to the bottom
                    // loads another page.
                    hasMore = payDetailRes.data.hasnext;
                    ArrayList<PayDetailMapModel> groups = toRecordModels(payDetailRes.data.list);
                    if (page == 1) {
                        // 1 代表刷新操作
                        adapter.setGroups(groups);
                        records = groups;
                    } else {
                        records = mergeRecords(records, groups);
                        adapter.setGroups(records);
                    }
                } else {
                    // Without data, nothing more is requested on scroll, and the current records
                    // stay shown.
                    hasMore = false;
                }
                refreshLayout.setRefreshing(false);
                // The empty message appears only when no groups are held at all, so a later page
                // with no entries keeps the earlier list visible.
                if (records != null && records.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    // 显示没有数据
                    showState(0);
                }
            }
        });
    }

    public static Intent createIntent(Context context) {
        // Returns null when no context is given.
        return context == null ? null : new Intent(context, GetCashRecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash_record);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        // Page statistics are set again on every resume under this page's info key.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_dqw9n3c5");
    }
}
