/*
 * Receives a task id and its live progress entity whenever ImageTaskManager changes that task.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

/**
 * description：当前任务组进度变化监听器</br>
 */

public interface ImageUpListener {
    void onProgressChanged(String taskId, TaskProgressEntity progress);
}
