/*
 * Shows the committed task list provided by TaskListFragment, with a bottom panel holding total,
 * passed and pending counts. onCreateView wraps the parent's view and the panel in a vertical
 * layout. onViewCreated then finds the three count views inside that wrapper. After each load,
 * handleLoadResult lets the parent handle the list first and then writes the counts from the
 * response.
 */
package com.sankuai.meituan.pai.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.common.utils.AppConstants;
import com.sankuai.meituan.pai.model.datarequest.task.TaskList;
import com.sankuai.meituan.pai.model.datarequest.task.TaskListResponse;

/**
 * 已提交的任务的列表
 *
 */
public class CommittedTaskListFragment extends TaskListFragment {

    /**
     * These views are null until onViewCreated has run.
     */
    private TextView totalCountView;
    private TextView passedCountView;
    private TextView pendingCountView;

    @Override
    protected ItemAdapter<TaskList> createAdapter() {
        return new CommittedTaskLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 makes the list take whatever height the wrap-content panel
        // below leaves free.
        ll.addView(fragmentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.dpToPx(0), 1.0f));
        ll.addView(inflater.inflate(R.layout.layout_bottom_message_panel, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return ll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalCountView = (TextView) view.findViewById(R.id.schedule_count);
        passedCountView = (TextView) view.findViewById(R.id.passed_count);
        pendingCountView = (TextView) view.findViewById(R.id.pending_count);
    }

    @Override
    public void handleLoadResult(android.support.v4.content.Loader<TaskListResponse> loader, TaskListResponse data, Exception exception) {
        super.handleLoadResult(loader, data, exception);
        // When a load brings no data, the counts keep their previous text.
        if (data != null) {
            // Concatenating with "" turns each count into a String before it is shown.
            totalCountView.setText(data.getTotalCount() + "");
            passedCountView.setText(data.getPassedCount() + "");
            pendingCountView.setText(data.getPendingCount() + "");
        }
    }
}
