/*
 * Shows the supported banks fetched from the server and returns the one the user taps to the
 * calling activity. onCreate attaches the inner HomeAdapter to a SwipeRefreshRecyclerView and
 * registers a refresh listener; its onRefresh is the only caller of requestBankList, which sends
 * an uncached request. requestHandler then replaces the adapter contents with the response.
 * Tapping a row puts that SupportBank into the result Intent under "bankInfo" with RESULT_OK and
 * closes the screen.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BanklistBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recyclerview.RecyclerViewAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.model.BankListRes;
import com.sankuai.meituan.pai.model.SupportBank;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;

public class BankListActivity extends BaseActivity {

    private SwipeRefreshRecyclerView recyclerView;
    /**
     * Created with the activity, so requestHandler and the click listener can reach it before
     * onCreate attaches it to the view.
     */
    private HomeAdapter adapter = new HomeAdapter();

    /**
     * Shared handler for every bank-list request. Both callbacks hide the loading dialog and call
     * recyclerView.setState(0), so the view is reset whether the call succeeds or fails.
     */
    private ModelRequestHandler<BankListRes> requestHandler = new ModelRequestHandler<BankListRes>() {
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            hideLoadingDialog();
            recyclerView.setState(0);
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, BankListRes bankListRes) {
            hideLoadingDialog();
            // Clearing happens before the null checks, so a null response or an empty data array
            // leaves the list empty instead of showing an earlier result.
            adapter.clearData();
            if (bankListRes != null) {
                if (bankListRes.data != null && bankListRes.data.length > 0) {
                    adapter.addData(toBankList(bankListRes.data));
                }
            }
            adapter.setLoadingAndShowFooter(false, false);
            recyclerView.setState(0);
        }
    };

    /**
     * Copies the response array into a new list in the same order. onRequestFinish only calls this
     * after checking that the array is non-null and non-empty.
     */
    private ArrayList<SupportBank> toBankList(SupportBank[] data) {
        ArrayList<SupportBank> bankList = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            bankList.add(data[i]);
        }
        return bankList;
    }

    private void requestBankList() {
        BanklistBin banklistBin = new BanklistBin();
        // Caching is disabled so each request fetches the current list from the server.
        banklistBin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(
                banklistBin.getRequest(), requestHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        setTitle("选择所属银行");

        recyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setRecyclerAdapter(adapter);
        // Refresh gestures and scroll-to-top are turned off. The only refresh started in this file
        // is the startRefresh call below.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setScrollToTopEnabled(false);

        recyclerView.startRefresh();

        recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestBankList();
            }

            @Override
            public void onLoadMore() {
                // Banks are not paged, so a load-more request only sets state 1 and fetches
                // nothing.
                recyclerView.setState(1);
            }
        });

        adapter.setOnItemClickListener(new RecyclerViewAdapter.RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The null check means a tap that finds no item leaves the screen open with no
                // result set.
                SupportBank bankInfo = adapter.getItem(position);
                if (bankInfo != null) {
                    Intent data = new Intent();
                    data.putExtra("bankInfo", bankInfo);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both statistics calls are repeated on each resume, keyed by this page's info key. This
        // restores page tracking whenever the user returns to the screen.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_4ownbncn");
    }

    private class HomeAdapter extends
            RecyclerViewAdapter<SupportBank> {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(BankListActivity.this).inflate(R.layout.dialog_bank_list_item, parent, false));
        }

        @Override
        public int getItemType(int position) {
            // Every row uses one layout, so view type 0 is reported for all positions.
            return 0;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MyViewHolder holder = null;
            // The cast is guarded, so a holder of another type, or a missing item, is left unbound
            // instead of throwing.
            if (viewHolder instanceof MyViewHolder) {
                holder = (MyViewHolder) viewHolder;
            }
            final SupportBank item = getItem(position);

            if (holder != null && item != null) {
                holder.nameView.setText(item.name);
                // The default bank icon is shown while the logo loads and stays in place if
                // loading fails.
                Glide.with(BankListActivity.this).load(item.icon)
                        .placeholder(R.mipmap.icon_bank_default)
                        .error(R.mipmap.icon_bank_default)
                        .into(holder.logoView);
            }
        }

        private class MyViewHolder extends RecyclerViewHolder {

            public TextView nameView;
            public ImageView logoView;

            public MyViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.bank_name);
                logoView = (ImageView) itemView.findViewById(R.id.bank_logo);
            }
        }
    }
}
