/*
 * Shows a paged list of withdrawal records in a pull-to-refresh list. A refresh resets the offset
 * to zero and replaces the adapter's data. A load-more asks for up to 15 records starting at the
 * current offset and appends them. Both paths share that offset in pageIndex, so each load-more
 * depends on the previous request having advanced it. Without a network, either path shows a toast
 * and only ends its loading indicator.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.util.NetworkUtils;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.mine.income.data.CashDetailApi;
import com.sankuai.meituan.pai.model.datarequest.income.model.CashDetail;

import java.util.List;

public class GetCashRecordActivity extends BaseActivity3 {

    /**
     * Offset of the next record to request, counted in items rather than pages. For example, a
     * refresh that returns 15 records leaves it at 15, and a following load-more that returns 9
     * makes it 24.
     */
    private int pageIndex = 0;
    private CashRecordAdapter adapter;

    public static Intent newIntent(Context context) {
        return context == null ? null :
                new Intent(context, GetCashRecordActivity.class);
    }

    public GetCashRecordActivity() {
        adapter = new CashRecordAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_cash_record);
        setTitle("提现明细");
        setupList();
    }

    private void setupList() {
        final SwipeRefreshRecyclerView recyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.recycler_view_layout);
        recyclerView.setEmptyView(createEmptyView());
        recyclerView.setRecyclerAdapter(adapter);
        recyclerView.startRefreshing();

        recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable(GetCashRecordActivity.this)) {
                    Toast.makeText(GetCashRecordActivity.this, "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
                    recyclerView.finishLoading(0);

                } else {
                    // Reset before fetching so a refresh always starts from the first record,
                    // however far earlier load-more calls had gone.
                    pageIndex = 0;
                    CashDetailApi.fetch(GetCashRecordActivity.this, getRequestTag(), pageIndex, 15, new CashDetailApi.CashDetailCallback() {
                        @Override
                        public void onSuccess(List<CashDetail> cashDetails) {

                            // Cleared even when the response is null or empty, so a refresh that
                            // finds nothing leaves the list empty for the empty view set in
                            // setupList.
                            adapter.clearData();
                            if (cashDetails != null && !cashDetails.isEmpty()) {
                                pageIndex += cashDetails.size();
                                adapter.setData(cashDetails);
                            }


                            recyclerView.finishLoading(0);
                        }
                    });

                }
            }

            @Override
            public void onLoadMore() {
                if (!NetworkUtils.isNetworkAvailable(GetCashRecordActivity.this)) {
                    Toast.makeText(GetCashRecordActivity.this, "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
                    recyclerView.finishLoading(1);

                } else {
                    CashDetailApi.fetch(GetCashRecordActivity.this, getRequestTag(), pageIndex, 15, new CashDetailApi.CashDetailCallback() {
                        @Override
                        public void onSuccess(List<CashDetail> cashDetails) {

                            // A null or empty page is treated as the end of the data, and the
                            // adapter is told loading has ended. pageIndex is left unchanged in
                            // that case.
                            if (cashDetails != null && !cashDetails.isEmpty()) {
                                pageIndex += cashDetails.size();
                                adapter.appendData(cashDetails);
                            } else {
                                adapter.setLoadEnd(false, true);
                            }

                            // Called on both outcomes so the load-more indicator always stops.
                            recyclerView.finishLoading(1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflated with no parent because the view is handed to the list as its empty view instead of
     * being added to a layout here.
     */
    private View createEmptyView() {
        View view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        ((TextView)view.findViewById(R.id.empty_text)).setText("暂无提现记录");
        ((ImageView)view.findViewById(R.id.empty_img)).setImageResource(R.drawable.msg_list_ic_no_data);
        return view;
    }

}
