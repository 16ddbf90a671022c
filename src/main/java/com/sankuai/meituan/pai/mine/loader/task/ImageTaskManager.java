/*
 * Process-wide singleton that turns unsubmitted detail models into ImageUpTask uploads and tracks
 * their progress. createTask formats a detail through FormatDetail, builds one ImageUpJob per
 * photo path and records a ProgressEntity under the target ID. The caller then passes the task to
 * enqueueTasks, which starts its jobs and counts it in its group. As jobs run, the task calls
 * onStarted, onSuccess and onFailure, which update the counts, close the group counter when a
 * task's last job reports, and send local broadcasts per task and per group.
 */
package com.sankuai.meituan.pai.mine.loader.task;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.model.BasicModel;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.Job;
import com.sankuai.meituan.pai.mine.loader.core.JobManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageTaskManager implements TaskListener {

    private static ImageTaskManager instance = new ImageTaskManager();

    /**
     * Holds only tasks that have had at least one failed job, keyed by task ID; cancelTask looks
     * tasks up here and removes them once re-enqueued, and discardTask drops them.
     */
    private ConcurrentHashMap<String, ImageUpTask> upTasks;
    /**
     * Live progress per target ID. The state is set to 0 (all files present) or -100 (a file
     * missing or no photos) in createTask, 1 in enqueueTasks or cancelTask, 2 in onStarted, 3 or 4
     * once every job has reported, 5 in putResource and -101 on a user discard.
     */
    private ConcurrentHashMap<String, ProgressEntity> progressMap;
    /**
     * Upload URL per task ID from putResource, removed per task by discardTask.
     */
    private HashMap<String, String> resourceMap;
    /**
     * Count of enqueued tasks per group, keyed by the group index as a string (type 2 → "2");
     * raised on enqueue or retry, lowered when a task's last job reports.
     */
    private ConcurrentHashMap<String, GroupParams> groups;
    private LocalBroadcastManager broadcaster;

    @NonNull
    public static ImageTaskManager getInstance() {
        return instance;
    }


    private ImageTaskManager() {
        upTasks = new ConcurrentHashMap<>();
        progressMap = new ConcurrentHashMap<>();
        resourceMap = new HashMap<>();
        groups = new ConcurrentHashMap<>();
        // The broadcaster is built once, from JobManager's context, when this singleton is created
        // at class load.
        broadcaster = LocalBroadcastManager.getInstance(JobManager.getInstance().getContext());
    }

    /**
     * Sends a snapshot of the task's progress on action INFO_TASK_UI_SINGLE plus the group index,
     * e.g. INFO_TASK_UI_SINGLE1 for a POI task. Nothing is sent if the task has no progress entry,
     * and receivers get a copy rather than the live map entry.
     */
    private void broadcastProgress(ImageUpTask upTask, boolean isLast) {
        Intent intent = new Intent("INFO_TASK_UI_SINGLE" + upTask.getGroupIndex());
        ProgressEntity progress = new ProgressEntity();
        ProgressEntity oldProgress = progressMap.get(upTask.getTaskId());
        if (oldProgress == null) {
            return;
        }

        progress.state = oldProgress.state;
        progress.failCount = oldProgress.failCount;
        progress.successCount = oldProgress.successCount;
        progress.totalCount = oldProgress.totalCount;

        intent.putExtra("progress", progress);
        intent.putExtra("task", upTask);
        intent.putExtra("isLast", isLast);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Runs after each job outcome. Once success plus failure counts reach the total, it fixes the
     * final state and lowers the group counter, and isLast reports whether that emptied the group.
     * Example: total 3, two successes then one failure gives 2 + 1 = 3 and state 4.
     */
    private void updateProgress(ImageUpTask upTask) {
        if (!progressMap.containsKey(upTask.getTaskId()))  {
            return;
        }

        ProgressEntity oldProgress = progressMap.get(upTask.getTaskId());
        if (oldProgress != null) {
            boolean isLast = false;
            // 所有图片都已回调：有失败为4，全部成功为3
            if (oldProgress.successCount + oldProgress.failCount == oldProgress.totalCount) {

                if (oldProgress.failCount != 0){
                    oldProgress.state = 4;
                } else {
                    oldProgress.state = 3;
                }

                // isLast stays false for a task whose group was never registered by enqueueTasks.
                if (groups.containsKey("" + upTask.getGroupIndex())) {
                    groups.get("" + upTask.getGroupIndex()).decrement();
                    isLast = groups.get("" + upTask.getGroupIndex()).isZero();
                }
            }

            broadcastProgress(upTask, isLast);

        }

    }

    private boolean localFileExists(String path) {
        // 去掉 dplocalresource:// 前缀后再检查本地文件
        if (path.contains("dplocalresource://")) {
            String[] strings = path.split("dplocalresource://");

            if (strings.length > 1) {
                path = strings[1];
                Log.e("ceshi", path);
            }
        }

        return !TextUtils.isEmpty(path) && new File(path).exists();

    }

    /**
     * 广播当前组的状态，此处需要广播出当前是哪个组即可
     * @param group 当前完成的组号
     */
    private void broadcastGroup(String group) {
        Intent intent = new Intent("INFO_TASK_UI_GROUP" + group);
        broadcaster.sendBroadcast(intent);
    }

    private void removeUpTask(String taskId) {
        if (upTasks.containsKey(taskId)) {
            upTasks.remove(taskId);
        }
    }

    /**
     * Builds a task without starting it and reports through the callback: 201 with null when the
     * target already has an entry in a state other than 0, 1 or -101, otherwise 200 with the new
     * task. A new entry replaces any older one for the same target ID.
     */
    public void createTask(BasicModel detail, OnFormatCallback callback){
        if (detail == null || callback == null) {
            return;
        }

        FormatDetail tempDetail = FormatDetail.create(detail);

        ProgressEntity entity;

        if (progressMap.containsKey(tempDetail.getTargetId())) {
            entity = progressMap.get(tempDetail.getTargetId());
            if (entity != null && entity.state != 0 && entity.state != 1 && entity.state != -101) {
                // 表示这里任务还没结束，任务号相同时直接不操作
                callback.onFormatResult(201, null);
                return;
            }
        }

        List<Job> jobList = new ArrayList<>();

        ImageUpTask upTask = new ImageUpTask();

        // One missing file marks the whole task -100, yet a job is still built for every path, so
        // totalCount equals the path count.
        int temp = 0;
        for (int i = 0; i < tempDetail.getPhotoPaths().size(); i++) {
            if (!localFileExists(tempDetail.getPhotoPaths().get(i))) {
                temp = -100;
            }

            ImageUpJob tempJob = new ImageUpJob();
            tempJob.setInputData(
                    new Data.Builder().
                            putObject("imgPath", tempDetail.getPhotoPaths().get(i)).
            build());

            jobList.add(tempJob);
        }

        // 将当前任务注册到当前任务里
        upTask.registerJobs(jobList);

        // 将进度记录到内存，如果有上次未完结的任务则同样记录一次。
        entity = new ProgressEntity();
        entity.totalCount = jobList.size();
        entity.successCount = 0;
        entity.failCount = 0;

        // A detail with no photo paths gets no jobs and is also marked -100.
        if (entity.totalCount == 0) {
            temp = -100;
        }

        entity.state = temp;

        progressMap.put(tempDetail.getTargetId(), entity);

        upTask.setTaskId(tempDetail.getTargetId());
        // The FormatDetail type constant becomes the group index used for group counters and
        // broadcast actions.
        upTask.setGroupIndex(tempDetail.getType());

        callback.onFormatResult(200, upTask);

    }

    /**
     * Records the task in upTasks so cancelTask can later re-run its failed jobs, then counts the
     * failure.
     */
    @Override
    public void onFailure(ImageUpTask upTask) {
        if (!upTasks.containsKey(upTask.getTaskId())) {
            upTasks.put(upTask.getTaskId(), upTask);
        }

        if (progressMap.containsKey(upTask.getTaskId())) {
            progressMap.get(upTask.getTaskId()).failCount ++;
        }

        Log.w("progress", "manager failure");

        updateProgress(upTask);

    }

    /**
     * Acts only on tasks in upTasks, that is, ones with a failed job. It zeroes failCount but
     * keeps successCount, sets state 1, counts the task in its group again and re-enqueues its
     * pending jobs, which by then are only the ones not yet succeeded. Example: total 3, 2
     * succeeded and 1 failed; after the retry succeeds, 3 + 0 = 3 closes the task.
     */
    public void cancelTask(String taskId) {
        if (upTasks.containsKey(taskId) && upTasks.get(taskId) != null) {
            ImageUpTask upTask = upTasks.get(taskId);

            progressMap.get(taskId).failCount = 0;
            progressMap.get(taskId).state = 1;

            if (groups.get("" +upTask.getGroupIndex()) != null) {
                groups.get("" + upTask.getGroupIndex()).increment();
            }

            upTask.enqueueJobs();
            removeUpTask(taskId);

            broadcastProgress(upTask, false);

        }

    }

    /**
     * Ignores an empty ID or URL; otherwise stores the URL and moves the task's state to 5.
     */
    public void putResource(String taskId, String url) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(url)) {
            return;
        }

        resourceMap.put(taskId, url);

        if (progressMap.containsKey(taskId)) {
            progressMap.get(taskId).state = 5;
        }
    }

    /**
     * Starts only tasks whose entry is in state 0, so -100 tasks and ones already enqueued are
     * skipped. Each started task bumps its group counter, which is created on first use. The group
     * broadcast goes to the group of the last task in the list.
     */
    public void enqueueTasks(List<ImageUpTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            ImageUpTask temp = tasks.get(i);

            if (progressMap.get(temp.getTaskId()) != null) {
                if (progressMap.get(temp.getTaskId()).state == 0) {

                    progressMap.get(temp.getTaskId()).state = 1;

                    // The listener is set before enqueueJobs so that callbacks from the first jobs
                    // reach this manager.
                    temp.setListener(this);

                    if (!groups.containsKey("" + temp.getGroupIndex())) {
                        groups.put("" + temp.getGroupIndex(), new GroupParams());
                    }

                    groups.get("" + temp.getGroupIndex()).increment();

                    temp.enqueueJobs();

                }
            }
        }

        if (!tasks.isEmpty()) {
            broadcastGroup( "" + tasks.get(tasks.size() - 1).getGroupIndex());
        }
    }

    /**
     * 这里对任务进行废弃，由外界调用
     * @param isUser 当前任务是否为用户主动废弃，如果为false则表明是提交任务后废弃，这个时候需要清空全部进度，会默认为废弃
     */
    public void discardTask(boolean isUser, String tempId) {
        if (TextUtils.isEmpty(tempId)) {
            return;
        }

        // 提交任务后一定是将对应的资源移除
        resourceMap.remove(tempId);

        // 废弃就先移除task
        upTasks.remove(tempId);

        // A user discard keeps the entry at -101, which lets createTask build the task again; a
        // discard after submission removes the entry, so getProgress then reports -100.
        if (isUser && progressMap.containsKey(tempId)) {
            ProgressEntity entity = progressMap.get(tempId);
            if (entity != null) {
                entity.state = -101;
            }
        } else if (!isUser) {
            progressMap.remove(tempId);
        }
    }

    /**
     * 任务开始
     */
    public void enqueueTasks(ImageUpTask ...tasks) {
        if (tasks.length > 0) {
            enqueueTasks(Arrays.asList(tasks));
        }
    }

    /**
     * False for a group never enqueued; true once each task counted in it has had all its jobs
     * report.
     */
    public boolean isGroupDone(int type) {

        return groups.containsKey("" + type) && groups.get("" + type).isZero();
    }

    /**
     * 返回指定任务进度的副本
     */
    public ProgressEntity getProgress(String tempId) {
        ProgressEntity entity = new ProgressEntity();

        ProgressEntity oldProgress = progressMap.get(tempId);
        // An unknown ID yields a fresh entity with state -100 rather than null.
        if (oldProgress == null) {
            entity.state = -100;
            return entity;
        }

        entity.state = oldProgress.state;
        entity.failCount = oldProgress.failCount;
        entity.successCount = oldProgress.successCount;
        entity.totalCount = oldProgress.totalCount;

        return entity;
    }

    /**
     * 获得所有的任务状态
     */
    public HashMap<String, ProgressEntity> getAllProgress() {
        // Shallow copy: the map is new but its values are the live ProgressEntity objects.
        return new HashMap<>(progressMap);
    }

    @Override
    public void onSuccess(ImageUpTask upTask) {
        if (progressMap.get(upTask.getTaskId()) != null) {
            progressMap.get(upTask.getTaskId()).successCount += 1;
        }

        updateProgress(upTask);

        Log.w("progress", "manager success");
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getResourceMap() {
        return resourceMap;
    }

    @Override
    public void onStarted(String taskId) {
        if (progressMap.get(taskId) != null) {
            progressMap.get(taskId).state = 2;
        }
    }

}
