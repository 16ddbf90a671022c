/*
 * Adds a bottom summary bar to the task list, with commit, delete and select-all controls, and
 * tracks row selection through TaskAdapter. Tapping a row toggles its selection. Long-pressing a
 * row opens TaskInfoActivity with the task's name, a type taken from updateFooterVisibility, and
 * its photos. The isEditing flag picks the path each action takes: commitSelected either sends a
 * TaskActionRequest or queues one PhotoCommitRequest per selected task, and dispatchAction either
 * deletes remotely or restarts a loader with the selected ids. Reset, load-more and status-change
 * events clear isEditing and restore the select-all icon.
 */
package com.sankuai.meituan.pai.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.common.config.AppConstants;
import com.sankuai.meituan.pai.common.utils.PriceFormatter;
import com.sankuai.meituan.pai.data.DataManager;
import com.sankuai.meituan.pai.data.PhotoCommitRequest;
import com.sankuai.meituan.pai.data.PhotoDataManager;
import com.sankuai.meituan.pai.data.TaskDataManager;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskList;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskListResponse;
import com.sankuai.meituan.pai.task.request.TaskActionRequest;

import java.util.ArrayList;
import java.util.List;

public class UncommittedTaskListFragment extends TaskListFragment implements View.OnClickListener, SummaryListener {

	boolean hasPendingChange = false;
	/**
	 * When true, commitSelected and dispatchAction take their delete branches, and updateSummary
	 * leaves the count and amount text as it is.
	 */
	boolean isEditing = false;
	TextView selectAllView, countView, amountView;

	/**
	 * Its hashCode serves as the loader id in reloadWithSelection, so repeated reloads from one
	 * fragment reuse the same id.
	 */
	LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks = new SelectStateCallback(this);

	@Override
	protected ItemAdapter<TaskList> createAdapter() {
		return new TaskAdapter(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The parent's list gets zero height and weight 1, so it fills whatever space the
		// wrap-content summary bar below it leaves free.
		layout.addView(root, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.dpToPx(0), 1));

		layout.addView(inflater.inflate(R.layout.uncommitted_tasks_summary, null), new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These views live in the summary layout that onCreateView appended, so lookups on the
		// wrapping layout find them.
		Button commitBtn = (Button) view.findViewById(R.id.commit);
		Button deleteBtn = (Button) view.findViewById(R.id.delete);
		selectAllView = (TextView) view.findViewById(R.id.select_all);

		countView = (TextView) view.findViewById(R.id.task_count);
		amountView = (TextView) view.findViewById(R.id.task_amount);

		commitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		selectAllView.setOnClickListener(this);

	}

	@Override
	protected void resetSelectState() {
		// Leaves edit mode and puts back the unchecked select-all icon, so updateSummary shows the
		// counts again.
		super.resetSelectState();
		isEditing = false;
		selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
				R.drawable.task_select_btn), null, null, null);
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		isEditing = false;
		selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
				R.drawable.task_select_btn), null, null, null);
	}

	@Override
	public void onItemClick(ListView l, View v, int position, long id) {
		// Clicks can still arrive while the activity is finishing; returning early avoids touching
		// views or the adapter then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		super.onItemClick(l, v, position, id);

		isEditing = false;

		TaskAdapter adapter = (TaskAdapter) getListAdapter();
		// Flips the row's current state, so a selected row becomes unselected and the reverse.
		adapter.setSelected(position, !adapter.getItem(position).isSelected());
	}

	@Override
	public boolean onItemLongClick(ListView l, View v, int position, long id) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return false;
		}

		TaskList task = ((TaskAdapter) getListAdapter()).getItem(position);

		Intent intent = new Intent(getActivity(), TaskInfoActivity.class);
		intent.putExtra("task_name", task.getName());

		int taskType;
		// Footer state 2 gives type 2, state 3 gives type 3, and anything else gives 1, the same
		// mapping as getTaskType.
		switch (updateFooterVisibility()) {
		case 2:
			taskType = 2;
			break;
		case 3:
			taskType = 3;
			break;
		default:
			taskType = 1;
			break;
		}
		intent.putExtra("task_type", taskType);

        List<PhotoInfo> infos = task.getPhotos();
        ArrayList<PhotoInfo> deprecatedList;
        // putParcelableArrayListExtra needs an ArrayList: an ArrayList is passed as is, any other
        // list is copied, and null becomes an empty list, so the extra is always present.
        if (infos instanceof ArrayList) {
        	deprecatedList = (ArrayList<PhotoInfo>)infos;
        } else if (infos != null) {
        	deprecatedList = new ArrayList<PhotoInfo>();
        	for (PhotoInfo info : infos) {
        		deprecatedList.add(info);
        	}
        } else {
        	deprecatedList = new ArrayList<PhotoInfo>();
        }

		intent.putParcelableArrayListExtra("photo_info_list", deprecatedList);

		startActivity(intent);
		// Returning false reports the long press as not consumed.
		return false;
	}

    @Override
    protected List<TaskList> extractItems(TaskListResponse response) {
        List<TaskList> data = super.extractItems(response);
        return data;
    }

	@Override
	protected void onStatusChanged(int status) {
		// The instanceof check skips clearing selections when no TaskAdapter is set yet.
		isEditing = false;
		selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
				R.drawable.task_select_btn), null, null, null);
		if (getListAdapter() instanceof TaskAdapter) {
			((TaskAdapter) getListAdapter()).setAllSelected(false);
		}
	}

	/**
	 * Codes 2 and 4 give the delete-success and submit-success texts; every other code falls to
	 * the default branch.
	 */
	private String getResultMessage(int code) {
		switch (code) {
		case 1:
			return "";
		case 2:
			return "删除任务成功";
		case 3:
			return "";
		case 4:
			return "提交任务成功";
		default:
			return "";
		}
	}

	@Override
	public void onClick(View v) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		TaskAdapter adapter = (TaskAdapter) getListAdapter();
		// With no adapter yet, no button can act on selections.
		if (adapter == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.commit:
			// Acts only when at least one row is selected. A logged-out user is sent to
			// LoginActivity; otherwise a confirmation dialog routes its buttons to
			// PositiveClickListener and NegativeClickListener.
			if (adapter.getSelectedCount() > 0) {
				if (!userCenter.isLoggedIn()) {
					// user isn't login
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("").setTitle("").setPositiveButton("", new PositiveClickListener(this))
							.setNegativeButton("", new NegativeClickListener(this));
					builder.create().show();
				}
			}
			break;
		case R.id.delete:
			// Unlike commit, this branch checks login before it looks at the selection count.
			if (!userCenter.isLoggedIn()) {
				// user isn't login
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			}

			if (adapter.getSelectedCount() > 0) {
				commitSelected();
			}
			break;
		case R.id.select_all:
			// In edit mode this clears every selection and resets the icon; otherwise it runs
			// submitTasks, which shows a progress dialog and sends a TaskActionRequest.
			if (isEditing) {
				isEditing = false;
				adapter.setAllSelected(false);
				selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
						R.drawable.task_select_btn), null, null, null);
			} else {
				submitTasks();
			}
		default:
			break;
		}

	}

	/**
	 * Scans rows in adapter order and narrows each selected task's id to int.
	 */
	private ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		TaskAdapter adapter = (TaskAdapter) getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).isSelected()) {
				result.add((int) adapter.getItem(i).getId());
			}
		}

		return result;
	}

	@Override
	public void updateSummary(TaskAdapter adapter) {
		// The icon shows as checked while editing; the count and the formatted total amount are
		// refreshed only outside edit mode.
		selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
				isEditing ? R.drawable.task_select_checked : R.drawable.task_select_btn), null, null, null);
		if (!isEditing) {
			countView.setText(adapter.getSelectedCount() + "");
			amountView.setText(PriceFormatter.format(adapter.getTotalAmount()));
		}
	}

	private void commitSelected() {
		showProgressDialog("");
		// Clears all three shared queues, so requests left from an earlier run are not sent again
		// with this batch.
		DataManager.getInstance().getQueue().clear();
		TaskDataManager.getInstance().getQueue().clear();
		PhotoDataManager.getInstance().getQueue().clear();
		// CommitResultCallback is installed before saveSelectedToQueue starts the queue.
		DataManager.getInstance().getQueue().setListener(new CommitResultCallback(this));

		if (isEditing) {
			deleteSelectedTasks();
		} else {
			saveSelectedToQueue();
		}
	}

	final void dispatchAction() {
		// Uses the same isEditing split as commitSelected: a remote delete in edit mode, otherwise
		// a loader restart with the selected ids.
		if (isEditing) {
			deleteTasksRemote();
		} else {
			reloadWithSelection();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 100 reloads the list after the started activity returns.
		case 100:
			refresh();
			break;
		default:
			break;
		}
	}

	private void saveSelectedToQueue() {
		TaskAdapter adapter = (TaskAdapter) getListAdapter();
		// Builds one request per selected task, with its id, action type and photos. The queue is
		// started once, after every request is added.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).isSelected()) {
				TaskList task = adapter.getItem(i);

				PhotoCommitRequest queueContent = new PhotoCommitRequest();
				queueContent.setId(task.getId());
				queueContent.setTaskType(getTaskActionType());
				queueContent.setPhotos(task.getPhotos());
				DataManager.getInstance().getQueue().add(queueContent);
			}
		}
		DataManager.getInstance().getQueue().start();
	}

	private void deleteSelectedTasks() {
		// Sends the user's token and the footer-derived task type, and TaskActionCallback receives
		// the result.
		int taskType = getTaskType();
		Bundle args = new Bundle();
		args.putString("token", userCenter.getToken());
		args.putInt("task_type", taskType);

		new TaskActionRequest(getActivity(), new TaskActionCallback(this)).execute(args);
	}

	final int getTaskActionType() {
		// Footer states 2 and 3 both map to action type 2, and any other state maps to 0; so state
		// 3 gives action type 2 here but type 3 in getTaskType.
		switch (updateFooterVisibility()) {
		case 2:
			return 2;
		case 3:
			return 2;
		default:
			return 0;
		}
	}

    private int getTaskType() {
        switch (updateFooterVisibility()) {
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 1;
		}
    }

	private void submitTasks() {
		showProgressDialog("");
		// Sends the same token and task-type bundle as deleteSelectedTasks, but
		// DeleteResultCallback handles the reply.
		int taskType = getTaskType();
		Bundle args = new Bundle();
		args.putString("token", userCenter.getToken());
		args.putInt("task_type", taskType);

		new TaskActionRequest(getActivity(), new DeleteResultCallback(this)).execute(args);
	}

	private void reloadWithSelection() {
		// The selected ids go into the bundle under "task_id_list", keyed to loaderCallbacks.
		ArrayList<Integer> selectedItems = getSelectedIds();
		Bundle args = new Bundle();
		args.putIntegerArrayList("task_id_list", selectedItems);
		getActivity().getSupportLoaderManager().b(loaderCallbacks.hashCode(), args, loaderCallbacks);
	}

	private void deleteTasksRemote() {
		showProgressDialog("");
		// Shows a progress dialog first, then sends the token and task type with
		// TaskDeleteCallback as the receiver.
		int taskType = getTaskType();
		Bundle args = new Bundle();
		args.putString("token", userCenter.getToken());
		args.putInt("task_type", taskType);

		new TaskActionRequest(getActivity(), new TaskDeleteCallback(this)).execute(args);
	}

}
