/*
 * Shows a paged list of not-yet-submitted tasks of one task type, and in edit mode lets the user
 * select rows and then delete or submit them. Each load first asks the server for the total count,
 * and only a positive count leads to a page request of 20 rows starting at the shared offset;
 * refresh resets the offset and load-more appends. Selection changes update the bottom bar, and
 * with select-all on, the totals come from the server instead. Submitting turns each task's saved
 * photos into PhotoTask entries on the shared photo uploader, and deleting sends task ids to a
 * delete request. With select-all on, both actions first refetch the full task list from the
 * server rather than using only the loaded rows.
 */
package com.sankuai.meituan.pai.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.l;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.request.ApiCallbacks;
import com.sankuai.meituan.pai.base.request.ListLoader;
import com.sankuai.meituan.pai.base.util.NetworkUtils;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.base.widget.recyclerview.BaseRecyclerAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.callback.UploadCallback;
import com.sankuai.meituan.pai.common.util.MoneyFormatter;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.imagebrowser.ImageBrowser;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.task.commit.NotSubmitTaskOrPoiVo;
import com.sankuai.meituan.pai.model.datarequest.task.commit.UnCommitTaskTotal;
import com.sankuai.meituan.pai.model.datarequest.task.commit.UncommittedTaskListResult;
import com.sankuai.meituan.pai.network.api.model.SavePhotoInfo;
import com.sankuai.meituan.pai.task.request.DeleteTasksRequest;
import com.sankuai.meituan.pai.task.request.FetchNotSubmitTasksRequest;
import com.sankuai.meituan.pai.task.request.FetchTaskTotalRequest;
import com.sankuai.meituan.pai.task.request.FetchUncommittedTasksRequest;
import com.sankuai.meituan.pai.upload.PhotoTask;
import com.sankuai.meituan.pai.upload.PhotoUploadManager;
import com.sankuai.meituan.pai.upload.TaskCommitManager;
import com.sankuai.meituan.pai.upload.UploadQueueManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 未提交任务列表
 */

public class UnCommittedPoiTaskListFragment extends BaseLoginFragment implements UnCommittedTaskListActivity.EditModeListener {
    private SwipeRefreshRecyclerView recyclerView;
    private TaskListAdapter2 adapter = new TaskListAdapter2();
    /**
     * Count of rows already loaded, sent as the page start. It grows by each non-empty page's size
     * and is reset to 0 by pull-to-refresh and by reloadTasks.
     */
    private int offset;
    /**
     * Set in onAttach only when the context is an EditModeOwner, and otherwise stays null, which
     * is why reloadTasks checks it.
     */
    private EditModeOwner taskListHost;
    private View bottomBar;
    private Button deleteButton;
    private Button commitButton;
    private TextView totalCountView;
    private TextView totalPriceView;
    private TextView selectAllView;
    /**
     * Created anew by each commit and set back to null when the upload queue finishes; the upload
     * callbacks check it for null before use.
     */
    private ProgressDialog progressDialog;
    /**
     * Comes from the arguments or the saved state and defaults to 1. It is sent as "type" to the
     * count and page requests and as "task_type" to the full-list request.
     */
    private int taskType = 1;
    /**
     * Derived by mapLoadType: 2 stays 2 and any other type gives 1. Only the delete request uses
     * it.
     */
    private int deleteType = 1;
    /**
     * Derived by mapCommitType: 2 stays 2 and any other type gives 0. It is set on every PhotoTask
     * this fragment queues.
     */
    private int commitType = 0;

    /**
     * Only the type and the edit flag are saved, under the keys onViewCreated reads back. Loaded
     * rows and selection are not saved, so they are fetched again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mType", taskType);
        outState.putBoolean("mIsEditMode", adapter.isEditMode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_uncommitted_poi_task_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isEditMode;
        // A fresh fragment reads its arguments. A recreated one prefers the saved state, so an
        // edit mode entered by the user survives recreation. Both paths default to type 1 and edit
        // mode off.
        if (savedInstanceState == null) {
            taskType = getArguments().getInt("type", 1);
            isEditMode = getArguments().getBoolean("edit_mode", false);
        } else {
            taskType = savedInstanceState.getInt("mType", 1);
            isEditMode = savedInstanceState.getBoolean("mIsEditMode", false);
        }
        // Edit mode must be set on the adapter before initBottomBar runs, because that method
        // reads it to show or hide the bar.
        adapter.setEditMode(isEditMode);
        deleteType = mapLoadType(taskType);
        commitType = mapCommitType(taskType);
        // Registers for edit-mode changes from the host activity. onDestroyView pairs this with
        // removeListener.
        UnCommittedTaskListActivity.addListener(this);
        // Must run before initListeners, because it assigns recyclerView, which initListeners
        // uses. It also attaches the adapter and starts an automatic refresh.
        initEmptyView(view);
        initBottomBar(view);
        initListeners();
    }

    /**
     * Wires pull-to-refresh and load-more to loadTaskList, row taps to selection toggling, and
     * selection changes to the bottom bar's count, money and buttons.
     */
    private void initListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, a toast is shown and the refresh spinner is ended. The
                // current rows and offset are left untouched.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
                    recyclerView.onLoadComplete(0);
                    return;
                }

                // A refresh always restarts from the first page.
                offset = 0;
                loadTaskList(new TaskListCallback() {

                    @Override
                    public void onResult(UncommittedTaskListResult result) {
                        // With select-all on, the totals are left as they are, since refreshTotal
                        // sets them. Otherwise the bar is reset to zero items and zero money and
                        // both buttons are disabled before the rows are replaced.
                        if (!adapter.isSelectAll()) {
                            totalCountView.setText("(共" + 0 + "项)");
                            totalPriceView.setText(MoneyFormatter.format(0) + "元");
                            deleteButton.setEnabled(false);
                            commitButton.setEnabled(false);
                        }
                        adapter.clear();
                        if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                            adapter.setData(result.getList());
                            // For example, a first page of 20 rows sets offset to 20, so the next
                            // load-more asks for rows starting at 20.
                            offset += result.getList().size();
                        }
                        // The refresh path passes 0 here and the load-more path passes 1.
                        recyclerView.onLoadComplete(0);
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // Continues from the current offset. The total-count check in loadTaskList runs
                // first, and a zero count clears the list instead.
                loadTaskList(new TaskListCallback() {

                    @Override
                    public void onResult(UncommittedTaskListResult result) {
                        if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                            adapter.addData(result.getList());
                            offset += result.getList().size();
                            // The first flag is true after a non-empty page and false after an
                            // empty or null one.
                            adapter.setLoadMoreState(true, true);
                        } else {
                            adapter.setLoadMoreState(false, true);
                        }
                        recyclerView.onLoadComplete(1);
                    }
                });
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps toggle selection only in edit mode; outside it, taps do nothing here.
                if (adapter.isEditMode()) {
                    NotSubmitTaskOrPoiVo task = adapter.getItem(position);
                    // A null item is always set to unselected, because !(true) is false. A real
                    // item flips its current flag.
                    adapter.setSelected(position, !(task == null || task.isSelected()));
                }
            }
        });
        adapter.setSelectionListener(new TaskListAdapter2.SelectionListener() {
            @Override
            public void onSelectionChanged(TaskListAdapter2 adapter) {
                // Count and money are recomputed from the adapter on every change, and both
                // buttons are enabled only when at least one row is selected.
                int selectCount = UnCommittedPoiTaskListFragment.this.adapter.getSelectedCount();
                totalCountView.setText("(共" + selectCount + "项)");
                totalPriceView.setText(MoneyFormatter.format(UnCommittedPoiTaskListFragment.this.adapter.getSelectedMoney()) + "元");
                deleteButton.setEnabled(selectCount != 0);
                commitButton.setEnabled(selectCount != 0);
                // With select-all on, the icon is shown checked and refreshTotal replaces the
                // local numbers with server totals, which also cover rows not yet paged in.
                if (UnCommittedPoiTaskListFragment.this.adapter.isSelectAll()) {
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.task_selected), null, null, null);
                    refreshTotal();
                } else {
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.task_unselect), null, null, null);
                }
            }
        });
    }

    /**
     * Finds the list view, gives it an empty view with a button leading to the main screen,
     * attaches the adapter and triggers the first refresh.
     */
    private void initEmptyView(View view) {
        recyclerView = (SwipeRefreshRecyclerView) view.findViewById(R.id.recycler_view_layout);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_task_view, null);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.uncommitted_task_empty);
        emptyView.findViewById(R.id.do_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing if the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    MainActivity.start(getActivity());
                }
            }
        });
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRecyclerAdapter(adapter);
        recyclerView.autoRefresh();
    }

    private void initBottomBar(View view) {
        bottomBar = view.findViewById(R.id.layout_bottom);
        // The bottom bar is visible only in edit mode, both here and in onEditModeChanged.
        bottomBar.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        deleteButton = (Button) bottomBar.findViewById(R.id.btn_delete);
        commitButton = (Button) bottomBar.findViewById(R.id.btn_commit);
        totalCountView = (TextView) bottomBar.findViewById(R.id.total_count);
        totalPriceView = (TextView) bottomBar.findViewById(R.id.total_price);
        selectAllView = (TextView) bottomBar.findViewById(R.id.select_all_flag);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is refused with a toast when no rows are loaded. Otherwise it toggles
                // the adapter's select-all flag, which fires the selection listener.
                if (adapter.getData().isEmpty()) {
                    Toast.makeText(getActivity(), "当前列表没有任务", Toast.LENGTH_SHORT).show();
                    return;
                }

                adapter.setSelectAll(!adapter.isSelectAll());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(getActivity());
                // The message names the selected count, or all tasks when select-all is on.
                String msg = !adapter.isSelectAll() ? "确认删除选中的" + adapter.getSelectedCount() + "个任务?" : "确认要删除全部的任务？";
                builder.setMessage(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only after the user confirms in the dialog.
                        deleteTasks();
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(getActivity());
                String msg = !adapter.isSelectAll() ? "确认提交选中的" + adapter.getSelectedCount() + "个任务?" : "确认要提交全部的任务？";
                builder.setMessage(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons stay disabled until the upload callback's onAllFinished
                        // enables them again.
                        deleteButton.setEnabled(false);
                        commitButton.setEnabled(false);
                        commitTasks();
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Pull-to-refresh is off while editing and on again after leaving edit mode.
     * notifyDataSetChanged redraws every row for the new mode.
     */
    @Override
    public void onEditModeChanged(boolean ifEditMode) {
        recyclerView.setRefreshEnabled(!ifEditMode);
        bottomBar.setVisibility(ifEditMode ? View.VISIBLE : View.GONE);
        adapter.setEditMode(ifEditMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the count and money of all uncommitted tasks of this type. A null result
     * or a count of zero or less shows zero and disables both buttons; a positive count shows the
     * server numbers and enables them.
     */
    private void refreshTotal() {
        Bundle args = new Bundle();
        args.putString("token", getToken());
        args.putInt("type", taskType);
        FetchTaskTotalRequest request = new FetchTaskTotalRequest(getActivity(), new ApiCallbacks.RequestCallback<UnCommitTaskTotal>() {
            @Override
            public void onLoadFinished(l<UnCommitTaskTotal> loader, UnCommitTaskTotal t) {
                if (t == null || t.getTotalCount() <= 0) {
                    totalCountView.setText("(共" + 0 + "项)");
                    totalPriceView.setText(MoneyFormatter.format(0) + "元");
                    deleteButton.setEnabled(false);
                    commitButton.setEnabled(false);
                } else {
                    totalCountView.setText("(共" + t.getTotalCount() + "项)");
                    totalPriceView.setText(MoneyFormatter.format(t.getTotalMoney()) + "元");
                    deleteButton.setEnabled(true);
                    commitButton.setEnabled(true);
                }
            }
        });
        request.load(args);
    }

    /**
     * Builds a horizontal progress dialog that touch and back cannot close, and cancels any
     * running work on all three upload managers. It then installs a callback on the photo uploader
     * and hands off to the remote path for select-all or the local path for a partial selection.
     */
    private void commitTasks() {
        // 配置进度条
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提交进度");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // 停掉其他的上传进程
        PhotoUploadManager.getInstance().getUploader().cancel();
        TaskCommitManager.getInstance().getUploader().cancel();
        UploadQueueManager.getInstance().getUploader().cancel();
        // 添加上传完回调
        PhotoUploadManager.getInstance().getUploader().setCallback(new UploadCallback<PhotoTask>() {
            @Override
            public void onTaskFailed(long taskId, PhotoTask task, Exception exception) {
                // 不需要处理
            }

            @Override
            public void onAllFinished(int total, int successCount, int failCount, int expiredCount) {
                // If the fragment has been detached when the queue finishes, nothing is updated.
                if (getActivity() != null) {
                    deleteButton.setEnabled(true);
                    commitButton.setEnabled(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(getActivity());
                    // For example, a queue of 5 with 3 successes, 1 failure and 1 expired gives a
                    // summary of total 5, success 3, failure 1 and expired 1.
                    String msg = "共" + total + "个" + "   成功" + successCount + "个" + "   失败" + failCount + "个" + "   过期" + expiredCount + "个";
                    builder.setTitle("信息提交成功").setMessage(msg).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).create().show();
                    // Reloads only when at least one task succeeded. reloadTasks also leaves edit
                    // mode.
                    if (successCount > 0) {
                        reloadTasks();
                    }
                }
            }

            @Override
            public void onTaskStart(long taskId, PhotoTask task) {
                // 不需要处理
            }

            @Override
            public void onTaskSuccess(long taskId, PhotoTask task) {
                // Each successful task is passed to ImageBrowser.onTaskCommitted.
                ImageBrowser.onTaskCommitted(task);
            }

            @Override
            public void onTaskProgress(long taskId, PhotoTask task, int count, int total) {
                // do nothing
            }

            @Override
            public void onQueueProgress(long taskId, int total, int successCount, int failCount, int expiredCount) {
                // Progress counts finished tasks of every outcome. For example, 2 successes, 1
                // failure and 0 expired set progress to 3 against the dialog's maximum.
                if (progressDialog != null) {
                    progressDialog.setProgress(successCount + failCount + expiredCount);
                }
            }
        });
        // With select-all on, the adapter may hold only the pages loaded so far, so the remote
        // path fetches the full list from the server.
        if (adapter.isSelectAll()) {
            commitRemoteTasks();
        } else {
            commitLocalTasks();
        }
    }

    /**
     * The progress maximum is the number of selected rows. Each selected task becomes a PhotoTask
     * carrying its id, commitType and expired flag. Photos for which fromSavePhotoInfo returns
     * null are dropped, and a task with no photo mapping is still queued with an empty photo list.
     * The uploader starts only after every task has been added.
     */
    private void commitLocalTasks() {
        List<NotSubmitTaskOrPoiVo> tasks = adapter.getSelectedItems();
        if (progressDialog != null) {
            progressDialog.setMax(tasks.size());
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        for (NotSubmitTaskOrPoiVo task : tasks) {
            List<PhotoInfo> photoInfos = new ArrayList<>();
            List<SavePhotoInfo> savePhotoInfos = task.getPhotoMapping();
            if (savePhotoInfos != null) {
                for (SavePhotoInfo photo : savePhotoInfos) {
                    PhotoInfo photoInfo = PhotoInfo.fromSavePhotoInfo(photo);
                    if (photoInfo != null) {
                        photoInfos.add(photoInfo);
                    }
                }
            }
            PhotoTask photoTask = new PhotoTask();
            photoTask.setTaskId((long) task.getId());
            photoTask.setType(commitType);
            photoTask.setPhotos(photoInfos);
            photoTask.setExpired(task.isExpired());
            PhotoUploadManager.getInstance().getUploader().addTask(photoTask);
        }
        PhotoUploadManager.getInstance().getUploader().start();
    }

    /**
     * The progress maximum is the total count the last loadTaskList call stored on the adapter.
     * Tasks are converted the same way as on the local path and are added as each list batch
     * arrives.
     */
    private void commitRemoteTasks() {
        if (progressDialog != null) {
            progressDialog.setMax(adapter.getTotalCount());
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        Bundle bundle = new Bundle();
        bundle.putString("token", getToken());
        bundle.putInt("task_type", taskType);
        FetchNotSubmitTasksRequest request = new FetchNotSubmitTasksRequest(getActivity(), new ListLoader.ListResultCallback<NotSubmitTaskOrPoiVo>() {
            @Override
            public void onListLoaded(List<NotSubmitTaskOrPoiVo> tasks) {
                if (tasks != null) {
                    for (NotSubmitTaskOrPoiVo task : tasks) {
                        List<PhotoInfo> photoInfos = new ArrayList<>();
                        List<SavePhotoInfo> savePhotoInfos = task.getPhotoMapping();
                        if (savePhotoInfos != null) {
                            for (SavePhotoInfo photo : savePhotoInfos) {
                                PhotoInfo photoInfo = PhotoInfo.fromSavePhotoInfo(photo);
                                if (photoInfo != null) {
                                    photoInfos.add(photoInfo);
                                }
                            }
                        }
                        PhotoTask photoTask = new PhotoTask();
                        photoTask.setTaskId((long) task.getId());
                        photoTask.setType(commitType);
                        photoTask.setPhotos(photoInfos);
                        photoTask.setExpired(task.isExpired());
                        PhotoUploadManager.getInstance().getUploader().addTask(photoTask);
                    }
                }
            }

            @Override
            public void onComplete(int resultCode) {
                // The uploader is started once the fetch completes, whatever the result code, so
                // it runs on whatever tasks were added, including none.
                PhotoUploadManager.getInstance().getUploader().start();
            }
        });
        request.load(bundle);
    }

    /**
     * Shows a progress indicator first. On both paths, dismissProgress in the delete result
     * callback hides it once the delete request returns with the fragment still attached.
     */
    private void deleteTasks() {
        showProgress("正在删除");
        if (adapter.isSelectAll()) {
            deleteAllTasks();
        } else {
            deleteSelectedTasks();
        }

    }

    private void deleteSelectedTasks() {
        // Ids are collected from the selected rows only. No request is sent if getSelectedItems
        // returns null.
        ArrayList<Integer> ids = new ArrayList<>();
        List<NotSubmitTaskOrPoiVo> tasks = adapter.getSelectedItems();
        if (tasks != null) {
            for (NotSubmitTaskOrPoiVo task : tasks) {
                ids.add(task.getId());
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", getToken());
            bundle.putInt("type", deleteType);
            bundle.putIntegerArrayList("task_id_list", ids);
            DeleteTasksRequest request = new DeleteTasksRequest(getActivity(), new ApiCallbacks.RequestCallback<Boolean>() {
                @Override
                public void onLoadFinished(l<Boolean> loader, Boolean data) {
                    if (getActivity() != null) {
                        // A null result is treated as failure. getResultMessage gives the success
                        // text for 2 and the failure text for 1.
                        if (data == null)
                            data = false;
                        String res = getResultMessage(data ? 2 : 1);
                        if (!TextUtils.isEmpty(res)) {
                            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgress();
                        // Only a successful delete reloads the list. After a failure, the
                        // selection and edit mode stay as they were.
                        if (data) {
                            reloadTasks();
                        }
                    }
                }
            });
            request.load(bundle);
        }
    }

    /**
     * Chains two requests: it fetches every uncommitted task of this type, then sends one delete
     * request with all of the collected ids.
     */
    private void deleteAllTasks() {
        Bundle args = new Bundle();
        args.putString("token", getToken());
        args.putInt("task_type", taskType);
        FetchNotSubmitTasksRequest request = new FetchNotSubmitTasksRequest(getActivity(), new ListLoader.ListResultCallback<NotSubmitTaskOrPoiVo>() {

            // Ids build up across the onListLoaded calls of this callback instance, and each
            // deleteAllTasks call creates a new, empty one.
            private ArrayList<Integer> taskIds = new ArrayList<>();

            @Override
            public void onListLoaded(List<NotSubmitTaskOrPoiVo> result) {
                if (result != null) {
                    for (NotSubmitTaskOrPoiVo task : result) {
                        int taskId = task.getId();
                        taskIds.add(taskId);
                    }
                }
            }

            @Override
            public void onComplete(int resultCode) {
                // The delete request is sent on completion whatever the result code, even when the
                // id list is empty.
                Bundle bundle = new Bundle();
                bundle.putString("token", getToken());
                bundle.putInt("type", deleteType);
                bundle.putIntegerArrayList("task_id_list", taskIds);
                DeleteTasksRequest request = new DeleteTasksRequest(getActivity(), new ApiCallbacks.RequestCallback<Boolean>() {
                    @Override
                    public void onLoadFinished(l<Boolean> loader, Boolean data) {
                        if (getActivity() != null) {
                            if (data == null)
                                data = false;
                            String res = getResultMessage(data ? 2 : 1);
                            if (!TextUtils.isEmpty(res)) {
                                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                            }
                            dismissProgress();
                            if (data) {
                                reloadTasks();
                            }
                        }
                    }
                });
                request.load(bundle);
            }
        });
        request.load(args);
    }

    /**
     * Leaves edit mode through the host when one is set, hides the bar, clears the select-all and
     * edit flags, and fetches the first page again. This path notifies the adapter directly
     * instead of ending a refresh.
     */
    private void reloadTasks() {
        if (taskListHost != null) {
            taskListHost.exitEditMode();
        }
        bottomBar.setVisibility(View.GONE);
        adapter.setSelectAll(false);
        adapter.setEditMode(false);
        offset = 0;
        loadTaskList(new TaskListCallback() {
            @Override
            public void onResult(UncommittedTaskListResult result) {
                adapter.clear();
                if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                    adapter.setData(result.getList());
                    // The offset is reset above, so after this it equals the size of the first
                    // page.
                    offset += result.getList().size();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs the count request first. Only a positive count stores the total on the adapter and
     * requests 20 rows at the current offset, and only then is the callback called. A zero or null
     * count resets the bar, clears the rows and ends the refresh, and the callback is never
     * invoked.
     */
    private void loadTaskList(final TaskListCallback callback) {
        Bundle countBundle = new Bundle();
        countBundle.putString("token", getToken());
        countBundle.putInt("type", taskType);
        FetchTaskTotalRequest request = new FetchTaskTotalRequest(getActivity(), new ApiCallbacks.RequestCallback<UnCommitTaskTotal>() {
            @Override
            public void onLoadFinished(l<UnCommitTaskTotal> loader, UnCommitTaskTotal t) {
                if (t != null && t.getTotalCount() > 0) {
                    // The stored total is later used as the progress maximum in commitRemoteTasks.
                    adapter.setTotalCount(t.getTotalCount());
                    Bundle bundle = new Bundle();
                    bundle.putString("token", getToken());
                    bundle.putInt("type", taskType);
                    bundle.putInt("offset", offset);
                    bundle.putInt("limit", 20);
                    FetchUncommittedTasksRequest request = new FetchUncommittedTasksRequest(getActivity(), new ApiCallbacks.RequestCallback<UncommittedTaskListResult>() {
                        @Override
                        public void onLoadFinished(l<UncommittedTaskListResult> loader, UncommittedTaskListResult data) {
                            // The page result is passed on as it is, even when null, and each
                            // caller checks it.
                            if (callback != null) {
                                callback.onResult(data);
                            }
                        }
                    });
                    request.load(bundle);
                } else {
                    totalCountView.setText("(共" + 0 + "项)");
                    totalPriceView.setText(MoneyFormatter.format(0) + "元");
                    deleteButton.setEnabled(false);
                    commitButton.setEnabled(false);
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.task_unselect), null, null, null);
                    adapter.clear();
                    recyclerView.onLoadComplete(0);
                }
            }
        });
        request.load(countBundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when the activity implements EditModeOwner.
        if (context instanceof EditModeOwner) {
            taskListHost = (UnCommittedTaskListActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs the addListener call in onViewCreated, so a destroyed view stops getting edit-mode
        // changes.
        UnCommittedTaskListActivity.removeListener(this);
    }

    /**
     * Code 1 gives the failure text and 2 gives the success text. Any other code gives an empty
     * string, for which callers show no toast.
     */
    private String getResultMessage(int actionType) {
        String msg = "";
        switch (actionType) {
            case 1:
                msg = "删除任务失败";
                break;
            case 2:
                msg = "删除任务成功";
                break;
        }
        return msg;
    }

    /**
     * For example, type 2 maps to 2, while type 1 or any other value maps to 1.
     */
    private int mapLoadType(int type) {
        int result = 1;
        switch (type) {
            case 2:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * For example, type 2 maps to 2, while type 1 or any other value maps to 0.
     */
    private int mapCommitType(int type) {
        int result = 0;
        switch (type) {
            case 2:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Receives one page result from loadTaskList, and is called only after the total count was
     * positive.
     */
    public interface TaskListCallback {
        public void onResult(UncommittedTaskListResult result);
    }
}
