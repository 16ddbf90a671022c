/*
 * Groups the upload jobs of one submitted model under its task id and relays their results to a
 * TaskListener, which is ImageTaskManager. registerJobs gives each job a random UUID and new input
 * data that holds only that id and its image path, and keeps the job in pendingJobs. enqueueJobs
 * hands every pending job to JobManager. As each job finishes, onFinish drops it from pendingJobs
 * and handleJobResult records the uploaded URL and size, then reports success or failure for that
 * single job.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.mine.taskmanager.core.Data;
import com.sankuai.meituan.pai.mine.taskmanager.core.Job;
import com.sankuai.meituan.pai.mine.taskmanager.core.JobListener;
import com.sankuai.meituan.pai.mine.taskmanager.core.JobManager;
import com.sankuai.meituan.pai.model.ImageUploadRes;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * description：单个任务组</br>
 */

public class ImageUploadTask implements JobListener, Serializable {
    /**
     * Jobs not yet finished, keyed by generated id; enqueueJobs submits whatever remains here.
     */
    private ConcurrentHashMap<String, Job> pendingJobs = new ConcurrentHashMap<>();
    private TaskListener listener;
    /**
     * Starts empty and is replaced by a larger copy after each successful job.
     */
    private Data resultData = Data.EMPTY;
    private int groupId;
    //MODEL的ID，比如TASKID
    private String taskId;

    void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void addJobs(Job... jobs) {
        registerJobs(Arrays.asList(jobs));
    }

    /**
     * 加入要进行的任务，一般在submit的时候才会调用
     */
    void registerJobs(List<Job> jobs) {
        //分配JobId 并且加入到map
        for (int i = 0; i < jobs.size(); i++) {
            Job job = jobs.get(i);
            String jobID = generateJobId();
            Data.Builder newParams = new Data.Builder();
            newParams.put("jobID", jobID);
            // Jobs without input data, or with an empty image path, are dropped and never run.
            if (job.getInputData() == null || TextUtils.isEmpty(job.getInputData().getString("imgPath")))
                continue;
            newParams.put("imgPath", job.getInputData().getString("imgPath"));
            // The input is rebuilt from only jobID and imgPath, so that onFinish can find the job
            // by its id.
            job.setInputData(newParams.build());
            //将Listener设置为本Task
            job.setListener(this);
            //保存Task
            pendingJobs.put(jobID, job);
        }
    }

    /**
     * 提交任务，一般是在开始上传的时候提交
     */
    void enqueueJobs() {
        Timber.d("enqueuejob");
        for (String key : ((AbstractMap<String, Job>) pendingJobs).keySet()) {
            JobManager.getInstance().enqueue(pendingJobs.get(key));
        }
    }

    @Override
    public void onStart() {
        // A job start is reported as onStopped, which makes the manager set state 2.
        if (listener != null)
            listener.onStopped(taskId);
    }

    @Override
    public void onFinish(Data params, Data result) {
        Timber.d("jobFinish");
        //移除已经完成的Job
        pendingJobs.remove(params.getString("jobID"));
        handleJobResult(params, result);
    }

    @Override
    public void onCancel() {
        Timber.d("jobFinish");
        // A cancelled job counts as one failure for the manager.
        notifyResult(false);

    }

    private void notifyResult(boolean success) {
        if (listener == null)
            return;
        if (success) {
            listener.onSuccess(this);
        } else {
            listener.onFailure(this);
        }
    }

    private void handleJobResult(Data params, Data result) {
        Data.Builder newResultData = new Data.Builder();
        // Earlier entries are copied so that each success adds to the results rather than
        // replacing them.
        if (resultData.size() > 0) {
            newResultData.putAll(resultData);
        }
        // Parses the JSON that ImageUploadJob stored under "data"; Gson returns null for a null
        // string, and that case is reported as a failure.
        ImageUploadRes ur = new Gson().fromJson(result.getString("data"), ImageUploadRes.class);
        if (ur != null && ur.data != null && ur.data.url != null) {
            // For the path "/a.jpg" this adds "/a.jpg" with the URL, plus "/a.jpg_width" and
            // "/a.jpg_height".
            newResultData.put(params.getString("imgPath"), ur.data.url);
            //加入宽高信息
            newResultData.put(params.getString("imgPath") + "_width", ur.data.width);
            newResultData.put(params.getString("imgPath") + "_height", ur.data.height);
            resultData = newResultData.build();
            notifyResult(true);
        } else {
            notifyResult(false);
        }
    }

    private String generateJobId() {
        return UUID.randomUUID().toString();
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    int getGroupId() {
        return groupId;
    }

    void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Data getResultData() {
        return resultData;
    }
}
