/*
 * Groups the upload jobs for one target and gathers their results. registerJobs tags each job with
 * a random jobID, keeps its imgPath, makes this object its listener and stores it in pendingJobs,
 * and enqueueJobs then hands every pending job to JobManager. A successful job is removed from
 * pendingJobs and its URL, width and height are merged into resultData. A failed job stays
 * pending, so calling enqueueJobs again re-runs only failures. Each start and outcome is passed on
 * to the TaskListener when one is set.
 */
package com.sankuai.meituan.pai.mine.loader.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.Job;
import com.sankuai.meituan.pai.mine.loader.core.JobListener;
import com.sankuai.meituan.pai.mine.loader.core.JobManager;
import com.sankuai.meituan.pai.model.ImageUploadRes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageUpTask implements JobListener, Serializable {
    /**
     * Jobs that have not yet succeeded, keyed by the jobID written into their input.
     */
    private ConcurrentHashMap<String, Job> pendingJobs;
    private Data resultData;

    private String taskId;
    private int groupIndex;
    private TaskListener listener;

    public ImageUpTask() {
        this.pendingJobs = new ConcurrentHashMap<>();
        this.resultData = Data.EMPTY;
    }

    /**
     * 判断回调
     */
    private void notifyListener(boolean isSuccess) {
        if (listener != null) {
            if (isSuccess) {
                listener.onSuccess(this);
            } else {
                listener.onFailure(this);
            }
        }
    }

    /**
     * 合并结果
     * @param hisData 引用的数据的url
     * @param newData 通过回调函数获得的返回值
     */
    private void mergeResult(Data hisData, Data newData) {
        // Data is rebuilt on each merge: earlier entries are copied, then three keys are added for
        // the image, e.g. path /a.jpg gives /a.jpg, /a.jpg_width and /a.jpg_height.
        Data.Builder builder = new Data.Builder();
        if (resultData.size() > 0) {
            builder.putAll(resultData);
        }

        ImageUploadRes imageUploadRes = new Gson().fromJson(newData.getString("data"), ImageUploadRes.class);
        if (imageUploadRes != null && imageUploadRes.data != null && imageUploadRes.data.url != null) {
            builder.putObject(hisData.getString("imgPath"), imageUploadRes.data.url);
            builder.putObject(hisData.getString("imgPath") + "_width", imageUploadRes.data.width);
            builder.putObject(hisData.getString("imgPath") + "_height", imageUploadRes.data.height);
        }

        resultData = builder.build();

    }

    /**
     * 生成新id
     */
    private String newJobId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStarted(taskId);
        }
    }

    void setGroupIndex(int type) {
        groupIndex = type;
    }

    @Override
    public void onSuccess(Data hisData, Data newData) {
        Log.w("progress", "jobFinish");

        // The jobID read here is the one registerJobs wrote into the job's input, so this drops
        // the finished job from later retries.
        pendingJobs.remove(hisData.getString("jobID"));

        mergeResult(hisData, newData);

        // The listener hears of success once this image is merged into resultData.
        notifyListener(true);

    }

    void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setTaskId(String taskId) {

        this.taskId = taskId;
    }

    void registerJobs(List<Job> jobthings) {

        for (int i = 0; i < jobthings.size(); i++) {

            Job tempJob = jobthings.get(i);

            String jobID = newJobId();

            Data.Builder tempBuilder = new Data.Builder();
            tempBuilder.putObject("jobID", jobID);

            // The job's input is replaced by a new Data holding only jobID and imgPath; a job
            // without a path is skipped and never enqueued.
            if (tempJob.getInputData() != null && !TextUtils.isEmpty(tempJob.getInputData().getString("imgPath"))) {
                tempBuilder.putObject("imgPath", tempJob.getInputData().getString("imgPath"));
            } else {
                continue;
            }

            Data tempData = tempBuilder.build();
            tempJob.setInputData(tempData);

            tempJob.setListener(this);

            pendingJobs.put(jobID, tempJob);

        }
    }


    public void registerJobs(Job ... jobThings) {
        registerJobs(Arrays.asList(jobThings));
    }

    @Override
    public void onFailure() {
        Log.w("loader", "jobFinish");

        // The job stays in pendingJobs, which lets a later enqueueJobs retry it.
        notifyListener(false);

    }

    void enqueueJobs() {
        Log.w("progress", "enqueuejob");
        Set<String> keySet = pendingJobs.keySet();

        for (String key : keySet) {
            JobManager.getInstance().enqueue(pendingJobs.get(key));
        }

    }

    public String getTaskId() {
        return taskId;
    }

    int getGroupIndex() {
        return groupIndex;
    }

    public Data getResultData() {
        return resultData;
    }

}
