/*
 * Shows a user's tasks that are waiting to be submitted, and drives each one through image upload
 * and then a final submit request. Tapping a row, or the commit-all view, asks the shared
 * ImageTaskManager to build and queue upload tasks. Upload progress comes back as local
 * broadcasts, which update the adapter's progress map. When every image of a task has uploaded
 * without failure, the component JSON is built and posted. A successful submit removes the row,
 * while a failure stores the built JSON so that a retry can skip the upload. Long-pressing a row
 * deletes the task on the server after the user confirms.
 */
package com.sankuai.meituan.pai.mine;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.apimodel.DeletetaskBin;
import com.sankuai.meituan.pai.apimodel.NonsubmitasklistBin;
import com.sankuai.meituan.pai.apimodel.SubmittaskBin;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.SubmittingTaskListAdapter;
import com.sankuai.meituan.pai.mine.loader.SubmittingBaseListListener;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.JobManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageTaskManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageUpTask;
import com.sankuai.meituan.pai.mine.loader.task.OnFormatCallback;
import com.sankuai.meituan.pai.mine.loader.task.ProgressEntity;
import com.sankuai.meituan.pai.model.CompTemp;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmittingTaskFragment extends SubmittingBaseFragment implements IWaitSubmitCommon, SubmittingBaseListListener<NonSubmitTaskDetail> {

    /**
     * Action strings for the local broadcasts that ImageUpTaskBroadCast listens for; senders must
     * use exactly these values or the list will not update.
     */
    public static final String SINGLE_TASK_UI_ACTION = "INFO_TASK_UI_SINGLE2";
    public static final String GROUP_TASK_UI_ACTION = "INFO_TASK_UI_GROUP2";


    /**
     * Holds the state reported through setRefreshing and isRefreshing, and starts as true; nothing
     * else in this file reads it.
     */
    public boolean submitEnabled = true;

    @Override
    public void setRefreshing(boolean refresh) {
        submitEnabled = refresh;
    }

    @Override
    public boolean isRefreshing() {
        return submitEnabled;
    }

    private SubmittingTaskListAdapter taskListAdapter;
    private ArrayList<NonSubmitTaskDetail> taskDetails;
    private LocalBroadcastManager localBroadcastManager;
    private ImageUpTaskBroadCast uploadReceiver;

    /**
     * A null bundle is replaced with an empty one, so getArguments() on the fragment is never null
     * after this factory.
     */
    public static SubmittingTaskFragment newInstance(Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        SubmittingTaskFragment fragment = new SubmittingTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void retryTask(NonSubmitTaskDetail item) {
        handleItemClick(item);
    }

    /**
     * Picks one of three paths from the manager's state for this task id. If a saved submit JSON
     * exists, the images are already uploaded, so only the final submit is resent, with its result
     * shown. If the recorded progress state is -101, a fresh upload task is built and queued.
     * Otherwise any running upload for the task is cancelled.
     */
    public void handleItemClick(final NonSubmitTaskDetail nonSubmitTaskDetail) {
        reportDetailClick(nonSubmitTaskDetail);
        if (ImageTaskManager.getInstance().getResourceMap().containsKey(nonSubmitTaskDetail.userTaskId + "")) {
            //图片已经上传完的任务，直接执行最后提交任务的步骤
            submitTask(ImageTaskManager.getInstance().getResourceMap().get(nonSubmitTaskDetail.userTaskId + ""), nonSubmitTaskDetail, true);
        } else if (ImageTaskManager.getInstance().getAllProgress().containsKey(nonSubmitTaskDetail.userTaskId + "")
                && ImageTaskManager.getInstance().getAllProgress().get(nonSubmitTaskDetail.userTaskId + "").state == -101) {

            ImageTaskManager.getInstance().createTask(nonSubmitTaskDetail, new OnFormatCallback() {
                @Override
                public void onFormatResult(int code, ImageUpTask task) {
                    // Only code 203 with a non-null task is queued here; any other code is
                    // silently ignored.
                    if (code == 203 && task != null) {
                        ImageTaskManager.getInstance().enqueueTasks(new ImageUpTask[]{task});
                    }
                }
            });
        } else {
            ImageTaskManager.getInstance().cancelTask(nonSubmitTaskDetail.userTaskId + "");
        }
    }


    @Override
    public void submitTask(NonSubmitTaskDetail item) {
        uploadTask(item);
    }

    @Override
    public void onItemLongClick(final int position) {
        showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object object) {
                deleteTask(position);
            }
        });
    }


    /**
     * If either storage permission is missing, it asks for both under request code 100 and returns
     * without uploading; the user has to tap again after granting.
     */
    public void uploadTask(final NonSubmitTaskDetail nonSubmitTaskDetail) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //读写权限一起申请
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return;
        }

        ImageTaskManager.getInstance().createTask(nonSubmitTaskDetail, new OnFormatCallback() {
            @Override
            public void onFormatResult(int code, ImageUpTask task) {
                // Code 200 means a new task was built, and it is queued and reported. Code 201
                // shows a "task already in queue" toast, and other codes do nothing.
                if (code == 200 && task != null) {
                    reportSubmitClick(nonSubmitTaskDetail);
                    ImageTaskManager.getInstance().enqueueTasks(new ImageUpTask[]{task});
                } else if (code == 201) {
                    showToast("任务已在队列中");
                }
            }
        });
    }

    /**
     * Sends a click event tagged with the task id, and any JSON error is only printed. It is fired
     * only when an upload task is actually queued.
     */
    private void reportSubmitClick(NonSubmitTaskDetail nonSubmitTaskDetail) {
        try {
            Map<String, Object> labs = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usertaskid", nonSubmitTaskDetail.userTaskId + "");
            labs.put("custom", jsonObject);
            String pageKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageKey, "b_tjz5qk8r", labs, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doClick(View v) {
        // Only the commit-all view triggers an action; clicks on other views are ignored.
        if (v.getId() == commitAllView.getId()) {
            submitAll();
        }
    }


    /**
     * Creates the list and adapter once and registers the upload receiver, which onDestroy later
     * unregisters, so onDestroy relies on this having run. The receiver is registered before the
     * first load request so that upload broadcasts arriving meanwhile still reach the adapter.
     */
    @Override
    protected void loadData() {
        taskDetails = new ArrayList<>();
        taskListAdapter = new SubmittingTaskListAdapter(getContext(), taskDetails, this);
        recyclerView.setAdapter(taskListAdapter);
        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        uploadReceiver = new ImageUpTaskBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GROUP_TASK_UI_ACTION);//群组
        intentFilter.addAction(SINGLE_TASK_UI_ACTION);
        localBroadcastManager.registerReceiver(uploadReceiver, intentFilter);//在初始化里注册广播
        loadTaskList();

        // Seeds the adapter with progress from uploads that may already be running, so rows show
        // their progress before any new broadcast arrives.
        taskListAdapter.setProgressMap(ImageTaskManager.getInstance().getAllProgress());
    }

    private void reportDetailClick(NonSubmitTaskDetail nonSubmitTaskDetail) {
        try {
            Map<String, Object> labs = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usertaskid", nonSubmitTaskDetail.userTaskId + "");
            labs.put("custom", jsonObject);
            String pageKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageKey, "b_11h80a25", labs, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Integer.valueOf parses the broadcast's string id, and the result is unboxed for the
     * comparison with the int userTaskId. It returns null when the task is no longer in the list,
     * for example after a reload, and submitTaskComps then does nothing.
     */
    private NonSubmitTaskDetail findTaskById(String id) {
        for (int i = 0; i < taskDetails.size(); i++) {
            if (taskDetails.get(i).userTaskId == Integer.valueOf(id)) {
                return taskDetails.get(i);
            }
        }
        return null;
    }

    @Override
    protected void reloadData() {
        loadTaskList();
    }

    @Override
    public void refreshData() {
        loadTaskList();
    }


    /**
     * 广播 接受上传图片任务的状态，实时更新列表页进度带。单个任务的图片全部上传成功后执行提交任务的操作。
     */
    private class ImageUpTaskBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action cannot be routed, so the user sees an error toast and
            // nothing is updated.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                Toast.makeText(getContext(), "任务执行出现异常，请重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Re-evaluated on every broadcast so the commit-all view follows the current list.
            updateSubmitButton();


            // A group broadcast replaces the whole progress map and redraws every row. A single
            // broadcast updates only one row's entry and may trigger that task's submit.
            if (intent.getAction().equals(GROUP_TASK_UI_ACTION)) {
                //当前全部任务的更新进度
                taskListAdapter.setProgressMap(ImageTaskManager.getInstance().getAllProgress());
                taskListAdapter.notifyDataSetChanged();

            } else if (intent.getAction().equals(SINGLE_TASK_UI_ACTION)) {
                ProgressEntity progressEntity = intent.getParcelableExtra("progress");
                ImageUpTask currentTask = (ImageUpTask) intent.getSerializableExtra("task");
                // isLast becomes showResult, so when several tasks finish in turn only the flagged
                // one shows the completion toast.
                boolean isLast = intent.getBooleanExtra("isLast",false);
                taskListAdapter.getProgressMap().put(currentTask.getTaskId(), progressEntity);
                taskListAdapter.refreshTask(currentTask.getTaskId());
                //提交任务
                if (!TextUtils.isEmpty(currentTask.getTaskId()) && progressEntity != null) {
                    // The task is submitted only when it is finished and has no failures. With
                    // total 3, success 3 and fail 0, it submits. With total 3, success 1 and fail
                    // 0 it is still uploading, and nothing happens.
                    if (progressEntity.totalCount == (progressEntity.failCount + progressEntity.successCount) && progressEntity.failCount == 0) {
                        Data resData = currentTask.getResultData();
                        NonSubmitTaskDetail nonSubmitTaskDetail = findTaskById(currentTask.getTaskId());
                        submitTaskComps(nonSubmitTaskDetail,resData,isLast);

                    } else if(progressEntity.totalCount < (progressEntity.failCount + progressEntity.successCount)){
                        showToast("任务执行出现异常，请重试！");
                    }else if(progressEntity.totalCount == (progressEntity.failCount + progressEntity.successCount) && progressEntity.failCount > 0 &&
                            JobManager.getInstance().getActiveCount() == 0){
                        //成功加失败等于总数但有失败的任务，且没有正在执行的任务时弹toast
                        showToast("操作失败");
                    }
                }

            }
        }
    }


    /**
     * Builds one map per component, with the photo URL looked up in the upload result under the
     * component's local photo path. If any component has a photo path but no uploaded URL, it
     * returns and nothing is submitted for the whole task. Gson turns the list into a JSON array,
     * which is "[]" rather than an empty string when there are no components.
     */
    private void submitTaskComps(NonSubmitTaskDetail nonSubmitTaskDetail, Data resData, boolean showResult) {
        if (nonSubmitTaskDetail != null) {
            ArrayList<Map<String, Object>> taskJsons = new ArrayList<>();

            for (int i = 0; i < nonSubmitTaskDetail.compsTemps.length; i++) {
                CompTemp mCompTemp = nonSubmitTaskDetail.compsTemps[i];
                Map<String, Object> map = new HashMap<>();
                map.put("taskCompId", mCompTemp.taskCompId);
                map.put("compName", mCompTemp.compName);
                map.put("lat", mCompTemp.latitude);
                map.put("lng", mCompTemp.longitude);
                String url = "";
                if(resData.getValues().containsKey(mCompTemp.photoPath)){
                    url = resData.getString(mCompTemp.photoPath);
                }else {
                    Log.e("error","mCompTemp.photoPath"+mCompTemp.photoPath);
                    Log.e("error","url为空");
                }
                // A component with an empty photo path gets an empty photo_url. Otherwise a
                // non-empty URL is required, or the entire submit is dropped.
                if (TextUtils.isEmpty(mCompTemp.photoPath) || !TextUtils.isEmpty(url)) {
                    map.put("photo_url", url);
                }else {
                    return;
                }
                map.put("txtValue", mCompTemp.txtValue);
                map.put("value", mCompTemp.value);
                map.put("option_value", mCompTemp.optionValue);
                map.put("compType", mCompTemp.compType);
                // Derives picKey from the file name between the last separator and the suffix. For
                // example, /a/b/abc.jpg.pai.jpg gives separator index 3 and suffix index 8, so
                // substring(4, 8) is "abc".
                if(mCompTemp.photoPath.endsWith(".jpg.pai.jpg")){
                    int filePrefixIndex = mCompTemp.photoPath.lastIndexOf(File.separator);
                    int fileSuffixIndex = mCompTemp.photoPath.lastIndexOf(".jpg.pai.jpg");
                    String key = mCompTemp.photoPath.substring(filePrefixIndex+1,fileSuffixIndex);
                    if(!TextUtils.isEmpty(key)){
                        map.put("picKey",key);
                    }
                }

                taskJsons.add(map);
            }
            Gson gson = new Gson();
            String compscommit = gson.toJson(taskJsons);
            if (!TextUtils.isEmpty(compscommit)) {
                submitTask(compscommit, nonSubmitTaskDetail,showResult);
            }

        }
    }

    /**
     * Posts the component JSON for a single task id. Either way, the outcome goes to
     * onSubmitResult, which keeps the JSON on failure for a later retry.
     */
    private void submitTask(final String compscommit, final NonSubmitTaskDetail nonSubmitTaskDetail, final boolean showResult) {
        SubmittaskBin submittaskBin = new SubmittaskBin();
        submittaskBin.compscommit = compscommit;
        submittaskBin.usertaskids = nonSubmitTaskDetail.userTaskId + "";
        MApiUtils.getInstance(getActivity()).mApiService.exec(submittaskBin.getRequest(), new ModelRequestHandler<SubmitTaskRes>() {
            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                //有多个任务时，只在没有正在执行的任务时弹一次toast
                if (JobManager.getInstance().getActiveCount() <= 0) {
                    showToast("操作完成");
                }
                onSubmitResult(false, nonSubmitTaskDetail, compscommit);
            }

            @Override
            public void onRequestFinish(MApiRequest<SubmitTaskRes> mApiRequest, SubmitTaskRes paipaiRes) {
                if (showResult) {//多个任务存在优先级的提交时，只在最后的回调处提示结果。
                    Log.d("timetiem","time+time");
                    showToast("操作完成");
                }
                // Success requires both code 0 and a true data flag; anything else shows the
                // server message and is treated as a failure.
                if (paipaiRes.code == 0 && paipaiRes.data) {
                    onSubmitResult(true, nonSubmitTaskDetail, compscommit);
                } else {
                    showToast(paipaiRes.msg);
                    onSubmitResult(false, nonSubmitTaskDetail, compscommit);
                }
            }
        });

    }

    /**
     * On success, the manager's record is discarded and the row is removed. On failure, the JSON
     * is saved under the task id, which makes handleItemClick take its resubmit-only branch the
     * next time the row is tapped.
     */
    private void onSubmitResult(boolean success, NonSubmitTaskDetail nonSubmitTaskDetail, String pathTags) {
        updateSubmitButton();
        // The row is looked up by id instead of by reference or position, because the list may
        // have been replaced by a reload while the request was in flight.
        int currPos = indexOfTask(nonSubmitTaskDetail);
        HashMap<String, ProgressEntity> progressMap = ImageTaskManager.getInstance().getAllProgress();
        if (success) {
            ImageTaskManager.getInstance().discardTask(false, nonSubmitTaskDetail.userTaskId + "");
            if (currPos > -1) {
                removeTaskAt(currPos);
            }
        } else {
            ImageTaskManager.getInstance().putResource(nonSubmitTaskDetail.userTaskId + "", pathTags); //保存提交内容，重试时不必再重复上传图片
            taskListAdapter.setProgressMap(progressMap);
            taskListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches on userTaskId, so a task object from an older list still finds its row in a reloaded
     * list. It returns -1 when the task is absent.
     */
    private int indexOfTask(NonSubmitTaskDetail nonSubmitTaskDetail) {
        for (int i = 0; i < taskDetails.size(); i++) {
            int currId = taskDetails.get(i).userTaskId;
            if (currId == nonSubmitTaskDetail.userTaskId) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Out-of-range positions and a list that has not been built yet are ignored. The delete
     * request has caching disabled and uses type 1.
     */
    private void deleteTask(final int position) {
        if (taskDetails != null && position > -1 && position < taskDetails.size()) {
            final NonSubmitTaskDetail nonSubmitTaskDetail = taskDetails.get(position);
            reportDeleteClick(nonSubmitTaskDetail);
            DeletetaskBin deletetaskBin = new DeletetaskBin();
            deletetaskBin.usertaskids = nonSubmitTaskDetail.userTaskId + "";
            deletetaskBin.type = 1;
            deletetaskBin.cacheType = CacheType.DISABLED;
            MApiUtils.getInstance(getActivity()).mApiService.exec(deletetaskBin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
                @Override
                public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                    Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFinish(MApiRequest<PaipaiRes> mApiRequest, PaipaiRes paipaiRes) {
                    if (paipaiRes == null || paipaiRes.code != 0) {
                        Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        // After the request, the position is looked up again by id, since the list
                        // may have changed while the delete was pending.
                        int currPos = indexOfTask(nonSubmitTaskDetail);
                        if (currPos > -1) {
                            removeTaskAt(currPos);
                        }
                        Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    private void reportDeleteClick(NonSubmitTaskDetail nonSubmitTaskDetail) {
        try {
            Map<String, Object> labs = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usertaskid", nonSubmitTaskDetail.userTaskId + "");
            labs.put("custom", jsonObject);
            String pageKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageKey, "b_6exg6k1f", labs, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The adapter is rebuilt from the list instead of told about a single removal. State 1 is the
     * same one the loader uses for an empty list, and the count text is updated only while rows
     * remain.
     */
    private void removeTaskAt(int position) {
        taskDetails.remove(position);
        taskListAdapter.clearTasks();
        taskListAdapter.addTasks(taskDetails);
        updateSubmitButton();
        if (taskDetails.size() == 0) {
            showState(1);
        } else {
            taskNumText.setText("共 " + taskDetails.size() + " 个任务");
        }
    }


    /**
     * Caching is disabled so every refresh, reload or initial load fetches the current list from
     * the server.
     */
    private void loadTaskList() {
        NonsubmitasklistBin nonsubmitasklistBin = new NonsubmitasklistBin();
        nonsubmitasklistBin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(getActivity()).mApiService.exec(nonsubmitasklistBin.getRequest(), taskListHandler);
    }

    /**
     * A failed request stops the refresh spinner and shows state 2. A response with a non-zero
     * code or no data list shows state 1.
     */
    private ModelRequestHandler<NonSubmitTaskListRes> taskListHandler = new ModelRequestHandler<NonSubmitTaskListRes>() {
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            refreshLayout.setRefreshing(false);
            showState(2);
        }

        @Override
        public void onRequestFinish(MApiRequest<NonSubmitTaskListRes> mApiRequest, NonSubmitTaskListRes nonSubmitTaskListRes) {
            if (nonSubmitTaskListRes != null && nonSubmitTaskListRes.code == 0 && nonSubmitTaskListRes.dataList != null) {

                // The array is copied into a new ArrayList because Arrays.asList is fixed-size,
                // and removeTaskAt later calls remove on this list. Replacing the field also means
                // that earlier references to the old list are no longer updated.
                taskDetails = new ArrayList<>(Arrays.asList(nonSubmitTaskListRes.dataList));
                int taskListSize = taskDetails.size();
                if (taskListSize > 0) {
                    showState(0);
                    taskNumText.setText("共 " + taskListSize + " 个任务");
                    taskListAdapter.clearTasks();
                    taskListAdapter.addTasks(taskDetails);

                } else {
                    showState(1);
                    taskListAdapter.clearTasks();
                    taskListAdapter.notifyDataSetChanged();
                }
                updateSubmitButton();

            } else {
                showState(1);
            }
            refreshLayout.setRefreshing(false);
        }


    };

    /**
     * The commit-all view is enabled only if at least one non-null task is unexpired; an empty
     * list disables it. Until loadData has created the adapter, this does nothing.
     */
    private void updateSubmitButton() {
        //有未过期的任务时才可以全部提交
        boolean enabled = false;
        if (taskListAdapter != null) {

            if (taskDetails != null) {
                for (int i = 0; i < taskDetails.size(); i++) {
                    NonSubmitTaskDetail nonSubmitTaskDetail = taskDetails.get(i);
                    if (nonSubmitTaskDetail != null && !nonSubmitTaskDetail.isExpired) {
                        enabled = true;
                        break;
                    }
                }
            }

            commitAllView.setEnabled(enabled);
        }
    }

    /**
     * Collects the unexpired tasks in list order and never returns null; the result is empty when
     * nothing qualifies or the list is not built yet.
     */
    private ArrayList<NonSubmitTaskDetail> getSubmittableTasks() {
        ArrayList<NonSubmitTaskDetail> mSubmittableTasks = new ArrayList<>();
        if (taskDetails != null) {
            for (int i = 0; i < taskDetails.size(); i++) {
                if (!taskDetails.get(i).isExpired) {
                    mSubmittableTasks.add(taskDetails.get(i));
                }
            }
        }
        return mSubmittableTasks;
    }

    /**
     * Tasks whose images were already uploaded, and which only await the final submit, are left
     * out so their images are not uploaded again. They are resubmitted only by tapping their row.
     */
    private void submitAll() {
        reportSubmitAllClick();
        final ArrayList<NonSubmitTaskDetail> submitterdTasks = getSubmittableTasks();
        if (submitterdTasks != null && submitterdTasks.size() > 0) {
            final ArrayList<ImageUpTask> imageUpTasks = new ArrayList<>();
            for (int i = 0; i < submitterdTasks.size(); i++) {
                //已经上传关联好的任务就不要放进去重复执行了（上传图片再关联图片）
                if (!ImageTaskManager.getInstance().getResourceMap().containsKey(submitterdTasks.get(i).userTaskId + "")) {
                    ImageTaskManager.getInstance().createTask(submitterdTasks.get(i), new OnFormatCallback() {
                        @Override
                        public void onFormatResult(int code, ImageUpTask task) {
                            if (code == 200 && task != null) {
                                imageUpTasks.add(task);
                            }
                        }
                    });
                }
            }
            // Enqueues in one call only the tasks that the callbacks have added to the list by the
            // time the loop ends; if none were added, nothing is queued.
            if (imageUpTasks.size() > 0) {
                ImageTaskManager.getInstance().enqueueTasks(imageUpTasks);
            }

        } else {
            Toast.makeText(getActivity(), "没有可提交任务", Toast.LENGTH_SHORT).show();
        }
    }


    private void reportSubmitAllClick() {
        String pageKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(pageKey, "b_vetoc6p3", null, "c_bvxi79uk");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in loadData so the receiver no longer updates an adapter
        // after the fragment is gone.
        localBroadcastManager.unregisterReceiver(uploadReceiver);
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 100 matches the request made in uploadTask. If both permissions are
        // granted, the user is told to retry, because the upload was not started. Otherwise, both
        // permissions are requested again from the activity.
        if(requestCode == 100){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getContext(),"检查权限成功 请重试",Toast.LENGTH_SHORT).show();
            }else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }
}
