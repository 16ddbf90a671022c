/*
 * Shows the bank list fetched by BankListApi and hands the tapped bank back to the caller as a
 * "bankInfo" extra with RESULT_OK, then finishes. The only fetch is in onRefresh of the refresh
 * listener, and each success replaces the adapter contents. BankListAdapter binds each BankInfo to
 * a row with its name and logo.
 */
package com.sankuai.meituan.pai.mine.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.widget.recyclerview.BaseRecyclerAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.mine.bank.api.BankListApi;
import com.sankuai.meituan.pai.network.api.model.BankInfo;

import java.util.List;

public class BankListActivity extends BaseActivity3 {
    /**
     * The adapter is created with the activity so it can be attached to the list view before any
     * data arrives.
     */
    private BankListAdapter bankAdapter = new BankListAdapter();
    private SwipeRefreshRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_list);
        setTitle("选择所属银行");

        recyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setRecyclerAdapter(bankAdapter);
        // Pull-to-refresh and load-more are switched off; the list is requested through
        // startRefresh rather than a user gesture.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.startRefresh();

        recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BankListApi.getBankList(BankListActivity.this, new ResultCallback<List<BankInfo>>() {
                    @Override
                    public void onSuccess(List<BankInfo> bankInfoList) {
                        // The adapter is cleared before adding, so a repeated refresh replaces
                        // rather than appends; a null or empty response leaves the list empty.
                        bankAdapter.clear();
                        if (bankInfoList != null && !bankInfoList.isEmpty()) {
                            bankAdapter.addAll(bankInfoList);
                        }

                        bankAdapter.setLoadMoreState(false, false);
                        recyclerView.setLoadState(0);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the items already shown are kept.
                        recyclerView.setLoadState(0);
                    }
                });
            }

            @Override
            public void onLoadMore() {
                recyclerView.setLoadState(1);
            }
        });


        bankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on a position with no item is ignored, leaving the activity open with no
                // result set.
                BankInfo info = (BankInfo) bankAdapter.getItem(position);
                if (info == null) {
                    return;
                }
                Intent intent = new Intent();
                // The key "bankInfo" must match the one BankInfoNewOrReplace.onActivityResult
                // reads.
                intent.putExtra("bankInfo", info);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private class BankListAdapter extends BaseRecyclerAdapter<BankInfo> {

        @Override
        public int getViewType(int position) {
            // Every row reports the same view type, so one holder class serves all rows.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new BankViewHolder(LayoutInflater.from(BankListActivity.this)
                    .inflate(R.layout.dialog_bank_list_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            BankViewHolder bankViewHolder = null;
            // The cast is guarded, so a holder of another type, or a null item, leaves the row
            // unbound.
            if (holder instanceof BankViewHolder) {
                bankViewHolder = (BankViewHolder) holder;
            }

            BankInfo bankInfo = (BankInfo) getItem(position);

            if (bankViewHolder != null && bankInfo != null) {
                bankViewHolder.nameView.setText(bankInfo.getName());
                g_2.a(BankListActivity.this)
                        .a(bankInfo.getImg())
                        .b(R.drawable.icon_bank_default)
                        .a(R.drawable.icon_bank_default)
                        .a(bankViewHolder.logoView);
            }
        }

        private class BankViewHolder extends BaseViewHolder {
            public TextView nameView;
            public ImageView logoView;

            /**
             * The row's views are looked up once when it is inflated and reused on every rebind.
             */
            public BankViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.bank_name);
                logoView = (ImageView) itemView.findViewById(R.id.bank_logo);
            }
        }
    }
}
