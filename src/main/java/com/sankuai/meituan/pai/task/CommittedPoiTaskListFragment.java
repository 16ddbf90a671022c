/*
 * Shows one type of submitted task as a paged list, with counts of pending, approved and
 * unapproved items. The type comes from the arguments on first creation and from saved state
 * afterwards. A pull-to-refresh clears the list and loads the first 20 items. Load-more asks for
 * the next 20 starting at offset. Both callbacks share and advance that offset.
 */
package com.sankuai.meituan.pai.task;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.model.datarequest.task.commit.CommitedTaskListResult;
import com.sankuai.meituan.pai.task.request.TaskListRequest;

public class CommittedPoiTaskListFragment extends BaseLoginFragment {

  private SwipeRefreshRecyclerView recyclerView;

  /**
   * Count of items loaded so far, used as the start of the next page: a refresh returning 20 sets
   * it to 20, and a later load-more returning 7 makes it 27.
   */
  private int offset = 0;

  /**
   * Task type sent to the server; type 1 also shows the one-key-error entry.
   */
  private int type = 1;

  private TaskListAdapter adapter = new TaskListAdapter();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fr_committed_poi_task_list, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState == null) {
      // On first creation the arguments must be set, since getArguments() is dereferenced; a
      // missing "type" falls back to 1.
      type = getArguments().getInt("type", 1);
    } else {
      type = savedInstanceState.getInt("mType", 1);
    }

    View statusBar = view.findViewById(R.id.status_bar);
    statusBar.setVisibility(View.VISIBLE);

    // The one-key-error entry only appears for type 1.
    view.findViewById(R.id.one_key_error).setVisibility(type == 1 ? View.VISIBLE : View.GONE);

    final TextView auditCount = (TextView) view.findViewById(R.id.audit_count);
    final TextView approvedCount = (TextView) view.findViewById(R.id.approved_count);
    final TextView unApprovedCount = (TextView) view.findViewById(R.id.un_approved_count);

    view.findViewById(R.id.one_key_error).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(OneKeyErrorTaskListActivity.createIntent(getActivity()));
      }
    });
    recyclerView = (SwipeRefreshRecyclerView) view.findViewById(R.id.recycler_view_layout);

    View emptyView = LayoutInflater
      .from(getActivity())
      .inflate(R.layout.list_empty_task_view, null);

    ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.committed_task_empty);
    emptyView.findViewById(R.id.do_task).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() != null) MainActivity.start(getActivity());
      }
    });

    recyclerView.setEmptyView(emptyView);
    recyclerView.setRecyclerAdapter(adapter);

    recyclerView.startRefresh();

    recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
          Toast.makeText(getActivity(), "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
          // With no network, the list state is reset to 0 without any request.
          recyclerView.setState(0);
        } else {
          // The offset is reset before the parameters are built, so a refresh always asks for the
          // first page.
          offset = 0;

          final Bundle requestParams = new Bundle();
          requestParams.putString("token", getToken());
          requestParams.putInt("type", type);
          requestParams.putInt("offset", offset);
          requestParams.putInt("limit", 20);

          TaskListRequest listRequest = new TaskListRequest(getActivity(), new BaseRequest.RequestCallback<CommitedTaskListResult>() {
            @Override
            public void onResult(Loader<CommitedTaskListResult> loader, CommitedTaskListResult data) {
              // The list is cleared even when data is null, so a failed refresh leaves the list
              // empty while the counters keep their previous text.
              adapter.clearData();
              if (data != null){
                auditCount.setText("待审核:" + data.getAuditPendingCount());
                approvedCount.setText("审核通过:" + data.getApprovedCount());
                unApprovedCount.setText("未通过:" + data.getUnapprovedCount());
              }
              if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                adapter.addData(data.getList());
                // The offset grows by what actually arrived, which can be fewer than the limit of
                // 20.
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
        requestParams.putString("token", getToken());
        requestParams.putInt("type", type);
        requestParams.putInt("offset", offset);
        requestParams.putInt("limit", 20);

        TaskListRequest listRequest = new TaskListRequest(getActivity(), new BaseRequest.RequestCallback<CommitedTaskListResult>() {
          @Override
          public void onResult(Loader<CommitedTaskListResult> loader, CommitedTaskListResult data) {
            // A non-empty page keeps loading enabled with state 0; an empty or null page turns
            // loading off and sets state 1, which refresh never sets.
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under "mType" so onViewCreated restores the same type after recreation.
    outState.putInt("mType", type);
  }
}
