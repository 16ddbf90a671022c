/*
 * List of not-found photo reasons from which the user picks one. Swipe refresh and load-more are
 * turned off for the user, and startRefresh puts the list into its refreshing state. The refresh
 * listener loads reasons through NotFoundReasonLoader and fills the adapter. Tapping a row returns
 * the chosen NotFoundReason under "reasonInfo" with RESULT_OK and closes the screen. Leaving
 * without a tap sets no result.
 */
package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.widget.recyclerview.BaseRecyclerAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.network.api.model.NotFoundReason;
import com.sankuai.meituan.pai.steps.loader.NotFoundReasonLoader;

import java.util.List;

/**
 * usage:选择照片说明的Activity
 *
 */
public class NotFoundReasonListActivity extends BaseActivity3 {

  private SwipeRefreshRecyclerView reasonList;

  /**
   * The adapter is created with the activity, so the listeners registered in onCreate can all
   * refer to it.
   */
  private ReasonAdapter adapter  = new ReasonAdapter();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_not_found_reason_list);
    setTitle("选择照片说明");

    this.reasonList = (SwipeRefreshRecyclerView) findViewById(R.id.nf_reason_recycler_view);
    this.reasonList.setRecyclerAdapter(adapter);
    // The user cannot swipe to refresh or load more, so the list is filled only by the refresh
    // this code starts.
    reasonList.setRefreshEnabled(false);
    reasonList.setLoadMoreEnabled(false);
    reasonList.startRefresh();
    reasonList.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        NotFoundReasonLoader.load(NotFoundReasonListActivity.this,
                new ResultCallback<List<NotFoundReason>>() {
                  @Override
                  public void onSuccess(List<NotFoundReason> result) {
                    // The list is cleared before adding, so a repeated load replaces the items
                    // instead of appending. A null or empty result leaves the list empty.
                    adapter.clear();
                    if (result != null && !result.isEmpty()) {
                      adapter.addData(result);
                    }
                    // The loading flag is cleared and the footer stays hidden, because the whole
                    // list arrives in one call.
                    adapter.setLoadingAndShowFooter(false, false);
                    // Both outcomes set state 0 to end the refresh. A failure keeps whatever items
                    // were already shown.
                    reasonList.setState(0);
                  }
                  @Override
                  public void onFailure() {
                    reasonList.setState(0);
                  }
                });
      }
      @Override
      public void onLoadMore() {
        // Load-more only sets state 1 and loads no data.
        reasonList.setState(1);
      }
    });

    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        NotFoundReason reasonInfo = adapter.getItem(position);
        // A null item is ignored and the screen stays open.
        if (reasonInfo != null) {
          Intent intent = new Intent();
          intent.putExtra("reasonInfo", reasonInfo);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      }
    });
  }
  
  private class ReasonAdapter extends BaseRecyclerAdapter<NotFoundReason> {

    @Override
    public int getItemType(int position) {
      // All rows share view type 0.
      return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
      return new ReasonViewHolder(LayoutInflater.from(NotFoundReasonListActivity.this).inflate(R.layout.dialog_reason_list_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
      ReasonViewHolder viewHolder = null;
      // The cast is guarded and a null item is skipped, so binding never writes into a wrong
      // holder.
      if (holder instanceof ReasonViewHolder) {
        viewHolder = (ReasonViewHolder) holder;
      }
      NotFoundReason reason = getItem(position);
      if (viewHolder != null && reason != null) {
        viewHolder.reasonText.setText(reason.getReason());
      }
    }

    private class ReasonViewHolder extends RecyclerViewHolder {
      public TextView reasonText;

      public ReasonViewHolder(View itemView) {
        super(itemView);
        this.reasonText = (TextView) itemView.findViewById(R.id.reason_txt);
      }
    }
  }

}
