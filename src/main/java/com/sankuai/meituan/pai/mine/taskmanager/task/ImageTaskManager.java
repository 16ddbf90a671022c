/*
 * Tracks batches of image uploads, one ImageUploadTask per submitted model, and reports their
 * progress. submitModel turns a model into jobs through FormatDetail and stores a
 * TaskProgressEntity under the task id in progressMap. startTasks moves ready entries from state 0
 * to 1, counts them into their group's GroupParams and enqueues their jobs. Each job result comes
 * back through onSuccess or onFailure, and checkCompletion settles the task as 3 or 4, forwards it
 * to the outer taskListener and sends local broadcasts. finishTask and recordUrl then set the
 * later states.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dianping.model.BasicModel;
import com.sankuai.meituan.pai.mine.taskmanager.core.Data;
import com.sankuai.meituan.pai.mine.taskmanager.core.Job;
import com.sankuai.meituan.pai.mine.taskmanager.core.JobManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * description：任务管理类，封装了任务实现的所有细节</br>
 */

public class ImageTaskManager implements TaskListener {


    /**
     * Outer listener that receives a task only once checkCompletion sees all its jobs counted;
     * this manager is the listener that each ImageUploadTask itself reports to.
     */
    private TaskListener taskListener;
    private ImageUpListener progressListener;
    /**
     * Tasks that reported a failure, kept so resumeTask can re-enqueue them; entries are removed
     * on resume or by finishTask.
     */
    private ConcurrentHashMap<String, ImageUploadTask> uploadTasks = new ConcurrentHashMap<String, ImageUploadTask>();
    /**
     * Progress per task id; the states used here are 0 ready, 1 running, 2 set by onStopped, 3 all
     * jobs succeeded, 4 some failed, 5 URL recorded, -100 unusable at submit, and -101 finished
     * with success.
     */
    private ConcurrentHashMap<String, TaskProgressEntity> progressMap = new ConcurrentHashMap<String, TaskProgressEntity>();
    /**
     * Task id to URL, filled by recordUrl and cleared by finishTask.
     */
    private HashMap<String, String> urlMap = new HashMap<>();
    /**
     * Running-task counter per group, keyed by the group id as a string; for example type 2
     * becomes "2".
     */
    private ConcurrentHashMap<String, GroupParams> groupParams = new ConcurrentHashMap<>();
    private LocalBroadcastManager broadcastManager;

    public ImageTaskManager(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }


    /**
     * 转换MODEL并提交活动
     */
    public void submitModel(BasicModel basicModel, OnFormatCallback callback) {
        // Null input returns without calling the callback.
        if (basicModel == null || callback == null)
            return;
        FormatDetail detail = FormatDetail.fromModel(basicModel);
        boolean isSubmit = false;
        // A task id already present in any state other than 0, 1 or -101 is refused with 201 and
        // no task; for example, a task that ended in state 4 is refused until finishTask changes
        // or removes its entry.
        if (progressMap.containsKey(detail.getId())) {
            TaskProgressEntity progress = progressMap.get(detail.getId());
            if (progress != null
                    && progress.taskState != 0
                    && progress.taskState != 1
                    && progress.taskState != -101) {

                isSubmit = true;
            }
        }
        if (isSubmit) {
            callback.onFormatResult(201, null);
            return;
        }

        ImageUploadTask uploadTask = new ImageUploadTask();
        //收集可以启动的Task
        ArrayList<Job> jobs = new ArrayList<>();
        int status = 0;
        for (int i = 0; i < detail.getPaths().size(); i++) {
            // Paths starting with "http" are treated as already uploaded and get no job; every
            // other path, empty ones included, gets an ImageUploadJob.
            if (TextUtils.isEmpty(detail.getPaths().get(i)) || !detail.getPaths().get(i).startsWith("http")) {
                // A path that is not an existing local file marks the whole task -100, but its job
                // is still added.
                if (!isLocalFile(detail.getPaths().get(i)))
                    status = -100;
                ImageUploadJob job = new ImageUploadJob();
                Data data = new Data.Builder().put("imgPath", detail.getPaths().get(i)).build();
                job.setInputData(data);
                jobs.add(job);
            }
        }
        uploadTask.registerJobs(jobs);
        TaskProgressEntity progress = new TaskProgressEntity();
        progress.totalImageUploadJobs = jobs.size();
        progress.successImageUploadJob = 0;
        progress.failedImageUploadJob = 0;
        // With no jobs to run, for example when every path already starts with "http", the task is
        // also -100.
        if (progress.totalImageUploadJobs == 0)
            status = -100;
        progress.taskState = status;
        // Replaces any earlier entry for this id, which the check above allows only for states 0,
        // 1 and -101.
        progressMap.put(detail.getId(), progress);

        uploadTask.setTaskId(detail.getId());
        // The model type becomes the group id, so group counts and broadcasts are kept per type.
        uploadTask.setGroupId(detail.getType());
        notifyProgress(uploadTask.getTaskId());
        // -100 yields 202 and anything else yields 200; both hand back the task, which only runs
        // once it is passed to startTasks or addTasks.
        if (progress.taskState == -100) {
            callback.onFormatResult(202, uploadTask);
        } else {
            callback.onFormatResult(200, uploadTask);
        }
    }


    //判断是否为本地存在的文件
    private boolean isLocalFile(String path) {
        if (path.contains("dplocalresource://")) {
            String[] split = path.split("dplocalresource://");
            if (split.length > 1) {
                path = split[1];
                Timber.e(path);
            }
        }
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists();
    }

    public void addTasks(ImageUploadTask... tasks) {
        // An empty varargs call does nothing.
        if (tasks.length <= 0)
            return;
        startTasks(Arrays.asList(tasks));
    }

    /**
     * 将一组任务加入到任务队列
     */
    public void startTasks(List<ImageUploadTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            ImageUploadTask uploadTask = tasks.get(i);
            // Only entries in state 0 start; a missing entry or any other state, including -100
            // from submitModel, is skipped, so calling startTasks again for a running task does
            // nothing.
            if (progressMap.get(uploadTask.getTaskId()) == null
                    || progressMap.get(uploadTask.getTaskId()).taskState != 0)
                continue;
            progressMap.get(uploadTask.getTaskId()).taskState = 1;
            notifyProgress(uploadTask.getTaskId());
            // The manager must be the task's listener before its jobs are enqueued, so that job
            // results reach onSuccess and onFailure.
            uploadTask.setListener(this);
            // Creates the group counter on first use, then counts this task as running;
            // checkCompletion decrements it.
            if (!groupParams.containsKey("" + uploadTask.getGroupId()))
                groupParams.put("" + uploadTask.getGroupId(), new GroupParams());
            groupParams.get("" + uploadTask.getGroupId()).increment();
            uploadTask.enqueueJobs();
        }
        // Only the last task's group is broadcast, so the tasks are assumed to share one group. An
        // empty list broadcasts nothing.
        if (!tasks.isEmpty())
            sendGroupBroadcast("" + tasks.get(tasks.size() - 1).getGroupId());
    }

    /**
     * 会取消所有的任务，并将状态为2或3的任务进度全部重置
     */
    public void retryFailed() {
        // Cancels every job in the shared job manager first. Only entries in state 2 or 3 then go
        // back to 0, with all three counts, the total included, set to 0; entries in state 4 keep
        // their state.
        JobManagerImpl.getSharedInstance().cancelAll();
        for (Map.Entry<String, TaskProgressEntity> entry : progressMap.entrySet()) {
            if (entry.getValue().taskState != 2 &&
                    entry.getValue().taskState != 3)
                continue;
            entry.getValue().taskState = 0;
            entry.getValue().successImageUploadJob = 0;
            entry.getValue().failedImageUploadJob = 0;
            entry.getValue().totalImageUploadJobs = 0;
        }
    }

    //通知一整组任务的信息
    private void sendGroupBroadcast(String groupId) {
        // The action is "INFO_TASK_UI_GROUP" plus the group id, and it carries no extras.
        Intent intent = new Intent("INFO_TASK_UI_GROUP" + groupId);
        broadcastManager.sendBroadcast(intent);
    }

    //通知单个任务的信息
    private void sendSingleBroadcast(ImageUploadTask uploadTask, boolean isFinish) {
        // The action ends with the group id, for example "INFO_TASK_UI_SINGLE2" for group 2; no
        // broadcast is sent if the task has no progress entry.
        Intent intent = new Intent("INFO_TASK_UI_SINGLE" + uploadTask.getGroupId());
        //使用新的TaskProgressEntity传递信息
        TaskProgressEntity newEntity = new TaskProgressEntity();
        TaskProgressEntity oldEntity = progressMap.get(uploadTask.getTaskId());
        if (oldEntity == null)
            return;
        // Counts are copied into a new entity so that the extra does not share the object this
        // manager keeps changing.
        newEntity.taskState = oldEntity.taskState;
        newEntity.failedImageUploadJob = oldEntity.failedImageUploadJob;
        newEntity.successImageUploadJob = oldEntity.successImageUploadJob;
        newEntity.totalImageUploadJobs = oldEntity.totalImageUploadJobs;
        intent.putExtra("progress", newEntity);
        intent.putExtra("task", uploadTask);
        intent.putExtra("isLast", isFinish);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 重新启动一个提交失败的任务
     */
    public void resumeTask(String taskId) {
        // Only tasks held in uploadTasks, which onFailure fills, can be resumed.
        if (!uploadTasks.containsKey(taskId) || uploadTasks.get(taskId) == null)
            return;
        ImageUploadTask uploadTask = uploadTasks.get(taskId);
        // The failed count resets but successes stay, so checkCompletion again waits for success
        // plus failed to reach the total; only jobs still pending in the task are re-enqueued.
        progressMap.get(taskId).failedImageUploadJob = 0;
        progressMap.get(taskId).taskState = 1;
        notifyProgress(taskId);
        // The counter is incremented only if the group already exists, which balances the
        // decrement checkCompletion made when the task ended.
        if (groupParams.get("" + uploadTask.getGroupId()) != null)
            groupParams.get("" + uploadTask.getGroupId()).increment();
        uploadTask.enqueueJobs();
        // Dropped from the failed set so that a new failure puts it back.
        removeActiveTask(taskId);
        sendSingleBroadcast(uploadTask, false);
    }

    private void removeActiveTask(String taskId) {
        if (!uploadTasks.containsKey(taskId))
            return;
        uploadTasks.remove(taskId);
    }

    /**
     * 获取单个任务的当前状态
     */
    public TaskProgressEntity getTaskProgress(String taskId) {
        // The caller gets a copy, or null when the task id is not in progressMap.
        TaskProgressEntity newEntity = new TaskProgressEntity();
        TaskProgressEntity oldEntity = progressMap.get(taskId);
        if (oldEntity == null)
            return null;
        newEntity.taskState = oldEntity.taskState;
        newEntity.failedImageUploadJob = oldEntity.failedImageUploadJob;
        newEntity.successImageUploadJob = oldEntity.successImageUploadJob;
        newEntity.totalImageUploadJobs = oldEntity.totalImageUploadJobs;
        return newEntity;
    }

    public HashMap<String, TaskProgressEntity> getAllProgress() {
        // Copies the map but not the entities, so the caller still sees later state changes of
        // tasks that already exist.
        return new HashMap<>(progressMap);
    }

    public void setTaskListener(TaskListener listener) {
        this.taskListener = listener;
    }

    public void setProgressListener(ImageUpListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onStopped(String taskId) {
        // ImageUploadTask.onStart calls this, so the state becomes 2 when a job of the task
        // reports that it started.
        if (progressMap.get(taskId) == null)
            return;
        progressMap.get(taskId).taskState = 2;
        notifyProgress(taskId);
    }

    private void notifyProgress(String taskId) {
        if (progressListener != null)
            progressListener.onProgressChanged(taskId, progressMap.get(taskId));
    }

    @Override
    public void onFailure(ImageUploadTask task) {
        // The first failure stores the task so that resumeTask can find it.
        if (!uploadTasks.containsKey(task.getTaskId()))
            uploadTasks.put(task.getTaskId(), task);
        if (progressMap.containsKey(task.getTaskId()))
            progressMap.get(task.getTaskId()).failedImageUploadJob++;
        Timber.d("manager failure");
        checkCompletion(task);
    }

    @Override
    public void onSuccess(ImageUploadTask task) {
        if (progressMap.get(task.getTaskId()) != null)
            progressMap.get(task.getTaskId()).successImageUploadJob++;
        checkCompletion(task);
        Timber.d("manager success");
    }

    /**
     * Runs after every job result. When success plus failed equals the total, 2 + 1 of 3 makes the
     * task 4 and goes to onFailure, while 3 + 0 of 3 makes it 3 and goes to onSuccess. The group
     * counter is then decremented, and isLast is true only if the counter reached zero. A per-task
     * broadcast is sent for every result, whether the task is finished or not.
     */
    private void checkCompletion(ImageUploadTask task) {
        if (!progressMap.containsKey(task.getTaskId()))
            return;
        TaskProgressEntity progress = progressMap.get(task.getTaskId());
        if (progress == null)
            return;
        boolean isFinish = false;
        if (progress.successImageUploadJob + progress.failedImageUploadJob == progress.totalImageUploadJobs) {
            if (progress.failedImageUploadJob != 0) {
                progress.taskState = 4;
                notifyProgress(task.getTaskId());
                if (taskListener != null)
                    taskListener.onFailure(task);
            } else {
                progress.taskState = 3;
                notifyProgress(task.getTaskId());
                if (taskListener != null)
                    taskListener.onSuccess(task);
            }
            if (groupParams.containsKey("" + task.getGroupId())) {
                groupParams.get("" + task.getGroupId()).decrement();
                isFinish = groupParams.get("" + task.getGroupId()).isZero();
            }
        }
        sendSingleBroadcast(task, isFinish);
    }

    public HashMap getUrlMap() {
        return urlMap;
    }

    /**
     * 当前同类任务是否已经全部完成
     */
    public boolean isGroupDone(int groupId) {
        // False for a group that was never started, and also while any of its tasks is still
        // counted as running.
        return groupParams.containsKey("" + groupId) && groupParams.get("" + groupId).isZero();
    }

    /**
     * 结束任务（1.任务成功 2.任务失败）
     */
    public void finishTask(boolean success, String taskId) {
        // An empty id does nothing.
        if (TextUtils.isEmpty(taskId))
            return;
        // Both maps drop the id in either case. On success the progress entry stays as -101, which
        // lets submitModel accept the same id again; on failure it is removed.
        urlMap.remove(taskId);
        uploadTasks.remove(taskId);
        if (success && progressMap.containsKey(taskId)) {
            TaskProgressEntity entity = progressMap.get(taskId);
            if (entity == null)
                return;
            entity.taskState = -101;
            notifyProgress(taskId);
        } else if (!success) {
            progressMap.remove(taskId);
        }
    }

    public void recordUrl(String userTaskId, String url) {
        if (TextUtils.isEmpty(userTaskId) || TextUtils.isEmpty(url))
            return;
        // State 5 is set without calling notifyProgress or sending a broadcast; an id missing from
        // progressMap only gets its URL stored.
        urlMap.put(userTaskId, url);
        if (progressMap.containsKey(userTaskId))
            progressMap.get(userTaskId).taskState = 5;
    }

}
