/*
 * Callbacks through which ImageUpTask reports job starts and outcomes; ImageTaskManager implements
 * them.
 */
package com.sankuai.meituan.pai.mine.loader.task;

public interface TaskListener {
    void onSuccess(ImageUpTask upTask);

    void onFailure(ImageUpTask upTask);

    void onStarted(String taskId);
}
