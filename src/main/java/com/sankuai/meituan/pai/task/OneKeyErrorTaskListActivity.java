/*
 * Shows the one-key-error tasks as a paged list, using type 4 by default. A pull-to-refresh clears
 * the list and loads the first 20 items. Load-more fetches the next 20 starting from the shared
 * offset. The login token is read from LoginUtil on every request. The type is saved and restored
 * under "mType", although nothing else changes it.
 */
package com.sankuai.meituan.pai.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.model.datarequest.task.commit.CommitedTaskListResult;
import com.sankuai.meituan.pai.task.request.TaskListRequest;

public class OneKeyErrorTaskListActivity extends BaseActivity {
  public static Intent createIntent(Context context) {
    // Returns null when there is no context.
    if (context == null) return null;
    Intent intent = new Intent(context, OneKeyErrorTaskListActivity.class);
    return intent;
  }

  private SwipeRefreshRecyclerView recyclerView;

  /**
   * Number of items loaded so far and the start index of the next page: after a refresh returns
   * 20, load-more asks from 20.
   */
  private int offset = 0;

  private int type = 4;

  private TaskListAdapter adapter = new TaskListAdapter();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_one_key_error_task);
    setTitle("一键纠错任务");

    if (savedInstanceState != null) {
      type = savedInstanceState.getInt("mType", 4);
    }

    initViews();
  }

  private void initViews() {
    recyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.recycler_view_layout);

    View emptyView = LayoutInflater
      .from(this)
      .inflate(R.layout.list_empty_task_view, null);

    ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.committed_task_empty);
    emptyView.findViewById(R.id.do_task).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The empty view's button opens the main screen to take on tasks.
        MainActivity.start(OneKeyErrorTaskListActivity.this);
      }
    });

    recyclerView.setEmptyView(emptyView);
    recyclerView.setRecyclerAdapter(adapter);

    recyclerView.startRefresh();

    recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(OneKeyErrorTaskListActivity.this)) {
          Toast.makeText(OneKeyErrorTaskListActivity.this, "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
          // With no network, the list state is reset to 0 and no request is made.
          recyclerView.setState(0);
        } else {
          // Reset before the parameters are built, so refresh always starts at the first page.
          offset = 0;

          final Bundle requestParams = new Bundle();
          requestParams.putString("token", LoginUtil.getInstance(OneKeyErrorTaskListActivity.this).getToken());
          requestParams.putInt("type", type);
          requestParams.putInt("offset", offset);
          requestParams.putInt("limit", 20);

          TaskListRequest listRequest = new TaskListRequest(OneKeyErrorTaskListActivity.this, new BaseRequest.RequestCallback<CommitedTaskListResult>() {
            @Override
            public void onResult(Loader<CommitedTaskListResult> loader, CommitedTaskListResult data) {
              // Cleared even when the response is null, so a failed refresh empties the list.
              adapter.clearData();
              if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                adapter.addData(data.getList());
                // Advances by the items actually received, which can be fewer than 20.
                offset += data.getList().size();
              }
              recyclerView.setState(0);
            }
          });
          listRequest.execute(requestParams);
        }
      }

      @Override
      public void onLoadMore() {
        Bundle requestParams = new Bundle();
        requestParams.putString("token", LoginUtil.getInstance(OneKeyErrorTaskListActivity.this).getToken());
        requestParams.putInt("type", type);
        requestParams.putInt("offset", offset);
        requestParams.putInt("limit", 20);

        TaskListRequest listRequest = new TaskListRequest(OneKeyErrorTaskListActivity.this, new BaseRequest.RequestCallback<CommitedTaskListResult>() {
          @Override
          public void onResult(Loader<CommitedTaskListResult> loader, CommitedTaskListResult data) {
            // A non-empty page keeps loading on with state 0; an empty or null page turns loading
            // off and sets state 1.
            if (data != null && data.getList() != null && data.getList().size() != 0) {
              adapter.addData(data.getList());
              offset += data.getList().size();
              adapter.setLoadingAndShowFooter(true, true);
              recyclerView.setState(0);
            } else {
              adapter.setLoadingAndShowFooter(false, true);
              recyclerView.setState(1);
            }
          }
        });
        listRequest.execute(requestParams);
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Restored in onCreate with 4 as the fallback.
    outState.putInt("mType", type);
  }
}
