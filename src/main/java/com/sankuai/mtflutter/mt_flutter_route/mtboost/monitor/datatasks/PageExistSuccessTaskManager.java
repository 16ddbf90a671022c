/*
 * Keeps one PageExistSuccessTask per tag in a process-wide singleton and forwards each lifecycle
 * step to it. Steps for unknown tags are ignored. submitReport removes the task, so each tag
 * reports once, and later steps for that tag are ignored until a new task is filed.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class PageExistSuccessTaskManager {
    private ConcurrentHashMap<String, PageExistSuccessTask> mTaskMap = new ConcurrentHashMap<>();

    private static volatile PageExistSuccessTaskManager sInstance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static PageExistSuccessTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (PageExistSuccessTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new PageExistSuccessTaskManager();
                }
            }
        }
        return sInstance;
    }

    public void setTag(String taskTag, PageExistSuccessTask task) {
        // ConcurrentHashMap.contains tests values, not keys, so a task object already filed under
        // any tag is not filed again, while a new task under an existing tag replaces the old one.
        if (!mTaskMap.contains(task)) {
            mTaskMap.put(taskTag, task);
        }
    }

    public void reportPageStartStep(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("reportStartStep taskTag = " + taskTag);
        mTaskMap.get(taskTag).reportPageStartStep();
    }

    public void reportPageCloseStep(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("reportEndStep taskTag = " + taskTag + "time = " + System.currentTimeMillis());
        mTaskMap.get(taskTag).reportPageCloseStep();
    }

    public void reportPageException(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("reportEndStep taskTag = " + taskTag + "time = " + System.currentTimeMillis());
        mTaskMap.get(taskTag).reportPageException();
    }

    public void reportPageFirstFrame(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("reportEndStep taskTag = " + taskTag + "time = " + System.currentTimeMillis());
        mTaskMap.get(taskTag).reportPageFirstFrame();
    }

    public void submitReport(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        // remove returns null if another thread took the task after the containsKey check, hence
        // the null test.
        PageExistSuccessTask task = mTaskMap.remove(taskTag);
        Logger.log("report taskTag = " + taskTag);
        if (task != null) {
            task.submitReport();
        }
    }
}
